/*
 * One page action: call writes its output onto the given HPage.
 */
package Sav.Server.Outfit;

import java.io.IOException;

public interface Service {

 void call(HPage hp) throws IOException;

}
