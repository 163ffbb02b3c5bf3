// Stand-in for the JSR 184 (M3G) renderer: the type of Graphics3D.render's second parameter.
package javax.microedition.m3g;

public class Transform {
}
