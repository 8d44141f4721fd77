/*
 * Declares a checked exception type with no fields or added behaviour.
 */
package garronix;

@SuppressWarnings("serial")
class JDDataProcessingException extends Exception
{

}
