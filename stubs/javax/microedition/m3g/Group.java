// Stand-in for the JSR 184 (M3G) renderer: a node that groups others; it draws nothing.
package javax.microedition.m3g;

public class Group extends Node {
}
