/*
 * Splits a line into trimmed fields at a delimiter, which is ';' unless one is given. Whitespace,
 * quoted text and <...> spans are skipped, so a delimiter inside them does not end a field.
 * hasNext and next share the cursor pos. hasNext moves pos past leading whitespace and bracketed
 * spans, and next cuts the field up to the delimiter and leaves pos just after it.
 */
package Sav.Parser;

import java.util.StringTokenizer;

public class Fielder {

  String line;
  int pos;
  int length;

  static char DELIMITER = ';';
  char delimiter;

  public Fielder( String line ) {
    this( line, 0, DELIMITER );
  }

  public Fielder( String line, int position ) {
    this( line, position, DELIMITER );
  }

  public Fielder( String line, char delimiter ) {
    this( line, 0, delimiter );
  }

  public Fielder( String line, int position, char delimiter ) {
    this.line = line;
    pos = position;
    this.delimiter = delimiter;
    length = line.length();
  }

  public boolean hasNext() {

    int k = passSpace( line, pos, length );

    if( k != pos )
      pos = k;

    return( pos < length );
  }

  public static int passSpace( String line, int pos ) {
    return passSpace( line, pos, line.length() );
  }

  /**
   * After skipping characters at or below ' ', a '<' starts a span that is skipped through its
   * '>', and then whitespace is skipped again.
   */
  public static int passSpace( String line, int pos, int length ) {

    char c = 0;
    int i = pos;

    while( i < length ) {
      c = line.charAt( i );
      if( c > ' ' )
        break;
      i++;
    }

    if( ( i != length ) && ( c == '<' ) ) {
      i = passQuote( line, i, '>' );
      return passSpace( line, i, length );
    }

    return i;
  }

  /**
   * pos is the opening character. Returns the index after the matching end, or the line length if
   * there is none. Quotes inside are skipped whole, but an unclosed one moves on by only one
   * character.
   */
  public static int passQuote( String line, int pos, char end ) {

    char a = '\0';
    int length = line.length();
    int i = pos + 1;

    while( i < length ) {
      char c = line.charAt( i );

      if( c == end )
        return i + 1;

      if( ( c == '\'' ) || ( c == '\"' ) ) {
        a = c;
        int j = passQuote( line, i, a );

        if( j < length )
          i = j;
        else
          i++;
      }
      else
        i++;
    }
    return i;
  }

  public int nextPos() {

    // Calling this with no field left throws.
    if( pos >= length )
      throw new IndexOutOfBoundsException( new StringBuffer( "pos = " ).append( pos ).append( " for " ).append( line ).toString() );

    pos = passSpace( line, pos, length );

    while( pos < length ) {
      char c = line.charAt( pos );

      if( c == delimiter )
        return ++pos;

      if( ( c == '\"' ) || ( c == '\'' ) )
        pos = passQuote( line, pos, c );
      else
        pos++;

      pos = passSpace( line, pos, length );
    }

    return pos;
  }

  public Object next() {

    int to;
    int from = pos;
    int k = nextPos();

    // For "a; 'b;c' ;d" the fields are "a", "'b;c'" and "d": quotes stay, the delimiter is dropped
    // and spaces around a field are trimmed.
    if( ( k <= length ) && ( line.charAt( k - 1 ) == delimiter ) )
      to = k - 1;
    else
      to = k;

    String s = line.substring( from, to );

    s = s.trim();

    return( s );
  }

  public String nextField() {

    return ( String ) next();
  }

  public void remove() {
  }

  public void init() {
    pos = 0;
  }

  public static String jamSpace( String line ) {

    // Runs of whitespace collapse to one space, and input with no tokens gives "".
    StringTokenizer tokenizer = new StringTokenizer( line );
    StringBuffer buffer = null;
    boolean first = true;

    while( tokenizer.hasMoreTokens() )
      if( first ) {
        first = false;
        buffer = new StringBuffer( tokenizer.nextToken() );
      }
      else
        buffer.append( " " ).append( tokenizer.nextToken() );

    if( buffer == null )
      return "";

    return buffer.toString();
  }

}
