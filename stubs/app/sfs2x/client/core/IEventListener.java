/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it).
 */
package sfs2x.client.core;

public interface IEventListener {
    void dispatch(BaseEvent event);
}
