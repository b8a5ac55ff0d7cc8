/* Stand-in for SORCER, which no registry serves: the failure of a context node's download. */
package sorcer.core.context.node;

public class ContextNodeException extends Exception {

}
