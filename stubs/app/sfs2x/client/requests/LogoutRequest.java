/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it).
 */
package sfs2x.client.requests;

public class LogoutRequest implements IRequest {
}
