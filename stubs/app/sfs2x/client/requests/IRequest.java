/*
 * Part of a small replacement of the SmartFox 2X client API (no registry serves it): a request is
 * written to the game server by Java serialization.
 */
package sfs2x.client.requests;

import java.io.Serializable;

public interface IRequest extends Serializable {
}
