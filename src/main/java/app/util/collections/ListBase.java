/*
 * Adds no members to Logger, so subclasses inherit only Logger's.
 */
package app.util.collections;

import app.logging.Logger;

public class ListBase extends Logger {

}
