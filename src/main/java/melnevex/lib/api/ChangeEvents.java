/*
 * Declares the kinds of change an event can report: add, update, delete or result update.
 */
package melnevex.lib.api;

public class ChangeEvents<E> {
 	public enum ChangeType {
 		Add, Update, Delete,UpDateResult
 	}

 }
