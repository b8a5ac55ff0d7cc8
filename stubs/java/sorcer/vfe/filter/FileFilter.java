/* Stand-in for SORCER's file filter, which no registry serves. */
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class FileFilter extends Filter {
}
