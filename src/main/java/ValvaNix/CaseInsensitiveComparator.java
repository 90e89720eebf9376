/*
 * Sorts NamedItem objects by name, ignoring case; other types throw ClassCastException.
 */
package ValvaNix;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return ((NamedItem) o1).name.compareToIgnoreCase(((NamedItem) o2).name);
	}
}
