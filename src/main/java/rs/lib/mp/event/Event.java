/*
 * Base event type carrying no data; subclasses such as TaskEvent add fields.
 */
package rs.lib.mp.event;

public class Event {
}
