/*
 * Declares an empty public class with no fields or methods.
 */
package taldavel;

public class JDTopoChannelTypeDecoder {
}
