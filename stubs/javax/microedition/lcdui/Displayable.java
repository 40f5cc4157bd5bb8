/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Displayable: what a Display shows. The code uses it
 * only as a type; Canvas is the one kind.
 */
package javax.microedition.lcdui;

public abstract class Displayable {
}
