/*
 * Declares an interface with no members.
 */
package acc.app.accapp;
public interface PrintOptions {
}
