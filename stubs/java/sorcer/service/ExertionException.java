/* Stand-in for SORCER, which no registry serves: one of its checked exceptions. */
package sorcer.service;

public class ExertionException extends Exception {

}
