/* Stand-in for SORCER's variable list, which no registry serves. */
package sorcer.vfe.util;

import java.util.ArrayList;

import sorcer.vfe.Var;

public class VarList extends ArrayList<Var<?>> {
}
