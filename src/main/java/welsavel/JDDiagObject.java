/*
 * Common base type, so app and record objects share one list.
 */
package welsavel;

public class JDDiagObject {

}
