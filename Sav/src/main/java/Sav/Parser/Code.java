/*
 * Byte buffer that also serves as a set of static text codecs. The constructors fill or wrap the
 * inherited ByteArrayOutputStream buffer. The static methods convert between plain strings and
 * query-string or numeric HTML-entity forms. Query decoding goes through fromQueryString1, which
 * wraps the decoded bytes in a Code so that its toString can decode them with the default charset
 * or a named one.
 */
package Sav.Parser;

public class Code extends java.io.ByteArrayOutputStream {

  /**
   * Wraps the array as it is, and every byte of it counts as written content.
   */
  public Code( byte[] bs ) {
    count = bs.length;
    buf = bs;
  }

  public Code( byte[] bs, int count ) {
    this.count = count;
    buf = bs;
  }

  /**
   * Encodes text with the platform default charset, and the buffer grows past the text.length()
   * hint when a character takes several bytes. Closing the writer flushes the encoder into this
   * stream; an IOException is ignored.
   */
  public Code( String text ) {
    super( text.length() );

    java.io.OutputStreamWriter o = new java.io.OutputStreamWriter( this );

    try {
      o.write( text, 0, text.length() );
      o.close();
    }
    catch( java.io.IOException e ) {
    }
  }

  /**
   * A null encoding falls back to the platform default charset.
   */
  public Code( String text, String encoding ) throws java.io.UnsupportedEncodingException {
    super( text.length() );

    java.io.OutputStreamWriter o;
    if( encoding == null )
      o = new java.io.OutputStreamWriter( this );
    else
      o = new java.io.OutputStreamWriter( this, encoding );

    try {
      o.write( text, 0, text.length() );
      o.close();
    }
    catch( java.io.IOException e ) {
    }
  }

  public byte[] getBuf() {
    return buf;
  }

  public int getCount() {
    return count;
  }

  public static String toQueryString( String text ) {

    char[] cs = text.toCharArray();
    StringBuffer buf = new StringBuffer();

    // Spaces become '+'. Every character below '@', which covers controls, digits and most
    // punctuation, becomes '%' plus two lowercase hex digits, so '/' (0x2F) gives "%2f".
    for( int i = 0; i < cs.length; i++ )
      if( cs[i] == ' ' )
        buf.append( '+' );
      else if( cs[i] < '@' ) {
        buf.append( '%' );
        buf.append( Character.forDigit( ( cs[i] >> 4 ) & 15, 16 ) );
        buf.append( Character.forDigit( cs[i] & 15, 16 ) );
      }
      else
        buf.append( cs[i] );

    return buf.toString();
  }

  public static String fromQueryString( byte[] bs ) {
    return fromQueryString( bs, 0, bs.length );
  }

  public static String fromQueryString( byte[] bs, int from, int count ) {
    return fromQueryString1( bs, from, count ).toString();
  }

  static Code fromQueryString1( byte[] bs, int from, int count ) {

    // Decoded output is never longer than the input span, and j counts the bytes actually
    // produced.
    byte[] bs1 = new byte[count];
    int end = from + count;
    int j = 0;

    for( int i = from; i < end; i++ ) {
      char c = ( char ) ( bs[i] & 0xff );
      if( c == '%' ) {
        // Each hex digit is read as a digit, an uppercase letter or else a lowercase letter. For
        // "%4a" the 4 is shifted left and 10 is or-ed in, giving 0x4A.
        c = ( char ) bs[++i];
        if( c <= '9' )
          bs1[j] = ( byte ) ( c - '0' );
        else if( c <= 'F' )
          bs1[j] = ( byte ) ( c - 'A' + 10 );
        else
          bs1[j] = ( byte ) ( c - 'a' + 10 );
        bs1[j] <<= 4;
        c = ( char ) bs[++i];
        if( c <= '9' )
          bs1[j] |= ( byte ) ( c - '0' );
        else if( c <= 'F' )
          bs1[j] |= ( byte ) ( c - 'A' + 10 );
        else
          bs1[j] |= ( byte ) ( c - 'a' + 10 );
      }
      else if( c == '+' )
        bs1[j] = ' ';
      else
        bs1[j] = ( byte ) c;
      j++;
    }

    return new Code( bs1, j );
  }

  public static String fromQueryString( byte[] bs, String encoding ) throws java.io.UnsupportedEncodingException {
    return fromQueryString( bs, 0, bs.length, encoding );
  }

  public static String fromQueryString( byte[] bs, int from, int count, String encoding ) throws java.io.UnsupportedEncodingException {
    return fromQueryString1( bs, from, count ).toString( encoding );
  }

  public static String toHTMLText( String text ) {

    char[] cs = text.toCharArray();
    StringBuffer buf = new StringBuffer();

    for( int i = 0; i < cs.length; i++ ) {
      // Only the characters " & ' < > are rewritten, as "&#" plus a three-digit decimal code, so
      // '<' becomes "&#060".
      if( ( cs[i] <= '>' ) && ( cs[i] >= '\"' ) ) {
        if( cs[i] == '>' )
          buf.append( "&#062" );
        else if( cs[i] == '<' )
          buf.append( "&#060" );
        else if( cs[i] == '\'' )
          buf.append( "&#039" );
        else if( cs[i] == '&' )
          buf.append( "&#038" );
        else if( cs[i] == '\"' )
          buf.append( "&#034" );
        else
          buf.append( cs[i] );
      }
      else
        buf.append( cs[i] );
    }

    return buf.toString();
  }

  public static String fromHTMLText( String s ) {

    char[] cs = new char[s.length()];
    int k = 0;

    for( int i = 0; i < cs.length; i++ ) {
      char c = s.charAt( i );
      // Expects "&#" and exactly three decimal digits, as toHTMLText writes them. For example
      // "&#062" gives '>', and the two increments plus the loop step skip all five characters.
      if( ( c == '&' ) && ( i + 4 < cs.length ) && ( s.charAt( i + 1 ) == '#' ) ) {
        i += 2;
        cs[k++] = ( char ) Integer.parseInt( s.substring( i, i + 3 ) );
        i += 2;
      }
      else
        cs[k++] = c;
    }

    return new String( cs, 0, k );
  }


}
