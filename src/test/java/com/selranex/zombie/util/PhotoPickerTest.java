/*
 * Drives the photo-upload flow that CppCallJava.onUploadPhoto starts, answering each activity it
 * launches by hand through Robolectric's ShadowActivity. As the tests use it, a second argument of
 * 0 means camera then crop, 1 means gallery then crop, and 2 means gallery without crop. The first
 * and third arguments name the saved file: 7 and 2 give "7_2.jpg". The saved path is reported to
 * ShadowNative.headImages, and the GL thread is drained before checking it. External storage is
 * reported as mounted, and PhotoPicker's static instance is reset so each test uses the new
 * activity.
 */
package com.selranex.zombie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.RunningApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import standin.ShadowNative;

public class PhotoPickerTest extends RunningApp {
    /**
     * The content Uri returned as the gallery's pick.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/12");

    @Before
    public void mountStorageAndForgetPickerOfEarlierApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PhotoPicker keeps its instance for the process; each test has a new app.
        Field instance = PhotoPicker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private IntentForResult started() {
        // Each call consumes the next intent started for a result, so the calls must follow the
        // order in which the flow launches activities.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult request, int resultCode, Intent data) {
        // Delivers the result as if the activity started by request.intent had returned it.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    private static Intent croppedBitmap() {
        // A crop result carrying a 90x90 bitmap in its "data" extra.
        return new Intent().putExtra("data", Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888));
    }

    private void assertHeadImageSaved(String name) throws InterruptedException {
        // Saving is reported through the GL thread, so the queued work must finish before
        // headImages is read.
        drainGlThread();
        // Exactly one image is expected, which is why the loop test clears the list between
        // rounds.
        assertEquals(1, ShadowNative.headImages.size());
        String path = ShadowNative.headImages.get(0);
        assertTrue(path, path.endsWith(File.separator + name));
        assertTrue(new File(path).exists());
    }

    @Test
    public void cameraThenCropSavesTheHeadImage() throws Exception {
        // Camera mode is only run here with the camera feature reported present.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CppCallJava.onUploadPhoto(7, 0, 2);
        IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(PhotoPicker.TAKE_PICTURE, camera.requestCode);

        // The camera answers with no data, and the flow still goes on to the crop.
        answer(camera, Activity.RESULT_OK, null);
        IntentForResult crop = started();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(PhotoPicker.CLIP_TAKEN_PICTURE, crop.requestCode);

        answer(crop, Activity.RESULT_OK, croppedBitmap());
        assertHeadImageSaved("7_2.jpg");
    }

    @Test
    public void galleryThenCropSavesTheHeadImage() throws Exception {
        CppCallJava.onUploadPhoto(7, 1, 3);
        IntentForResult gallery = started();
        assertEquals(PhotoPicker.CHOOSE_PICTURE, gallery.requestCode);

        answer(gallery, Activity.RESULT_OK, new Intent().setData(PICKED));
        IntentForResult crop = started();
        // The crop is started on the picked image's Uri.
        assertEquals(PICKED, crop.intent.getData());
        assertEquals(PhotoPicker.CLIP_CHOOSED_PICTURE, crop.requestCode);

        answer(crop, Activity.RESULT_OK, croppedBitmap());
        assertHeadImageSaved("7_3.jpg");
    }

    @Test
    public void galleryCropThatOnlyWroteItsOutputFileSavesThatFile() throws Exception {
        // Both results lack a "data" bitmap: the first is null, and the second carries only
        // outputFormat.
        for (Intent result : Arrays.asList(null, new Intent().putExtra("outputFormat", "JPEG"))) {
            ShadowNative.headImages.clear();
            CppCallJava.onUploadPhoto(7, 1, 3);
            answer(started(), Activity.RESULT_OK, new Intent().setData(PICKED));
            IntentForResult crop = started();
            Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes a single byte so that the crop's EXTRA_OUTPUT file exists, as if the crop
            // activity had written it.
            Files.write(new File(output.getPath()).toPath(), new byte[] {1});

            answer(crop, Activity.RESULT_OK, result);
            // Here the saved name is "image.jpg", not "7_3.jpg".
            assertHeadImageSaved("image.jpg");
        }
    }

    @Test
    public void galleryWithoutCropSavesThePickedImage() throws Exception {
        CppCallJava.onUploadPhoto(7, 2, 4);
        IntentForResult gallery = started();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(PhotoPicker.CHOOSE_PICTURE_WITHOUT_CROP, gallery.requestCode);

        answer(gallery, Activity.RESULT_OK, new Intent().setData(PICKED));
        // With no crop step, the picked image is saved directly.
        assertHeadImageSaved("7_4.jpg");
    }

    @Test
    public void cancelledPickerAndEmptyCameraCropSaveNothing() throws Exception {
        CppCallJava.onUploadPhoto(7, 2, 4);
        // A cancelled result saves nothing, even though it carries a picked Uri.
        answer(started(), Activity.RESULT_CANCELED, new Intent().setData(PICKED));

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CppCallJava.onUploadPhoto(7, 0, 2);
        answer(started(), Activity.RESULT_OK, null);
        // The crop returns OK but carries no bitmap, and no output file was written, so nothing is
        // saved.
        answer(started(), Activity.RESULT_OK, new Intent());
        drainGlThread();
        assertEquals(0, ShadowNative.headImages.size());
    }
}
