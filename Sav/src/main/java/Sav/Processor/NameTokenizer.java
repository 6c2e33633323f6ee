/*
 * Splits a name into runs of characters of the same class and reports each run's type: 37 for
 * 0x20-0x3f, 38 for 0x40-0x5f, 39 for 0x60-0x7f, 44 for 0xc0-0xdf and 45 for 0xe0-0xff. Any other
 * character gets 40, 41, 42 or 43 depending on whether its code is below 0x20, below 0x400, below
 * 0x8000, or higher. nextType advances tokenBegin and tokenEnd over one run, nextElement returns
 * the run's text, and toString returns the unread remainder. For example, "ab12" yields "ab" as 39
 * and then "12" as 37.
 */
package Sav.Processor;

import java.util.NoSuchElementException;

class NameTokenizer {
 String name;
 int nameEnd;
 int tokenType = -1;
 
 int tokenBegin;
 int tokenEnd;
 int nameType;
 NameTokenizer(String name, int nameType) {
  this.name = name;
  this.nameType = nameType;
  nameEnd = name.length();
 }
 int nextType() {
if (tokenEnd == nameEnd) throw new NoSuchElementException(("Position " + tokenEnd + " in  " + name));
 tokenType = -1;
 tokenBegin = tokenEnd;
 char c = name.charAt(tokenEnd++);
 // Only the name's first character can be the single-character prefix, '$' for name type 34 or '"'
 // for name type 35, and it is returned as its own token.
 if (tokenEnd == 1) {
  if (c == '$' && nameType == 34) {
   tokenType = 34;
  return tokenType;
  }
  if (c == '"' && nameType == 35) {
   tokenType = 35;
   return tokenType;
  }
 } 
 add:
 {
 if (c >= 0x20 && c <= 0x3f) { 
  tokenType = 37;
  while (tokenEnd < nameEnd) {
   if ((c = name.charAt(tokenEnd)) < 0x20 || c > 0x3f) break;
   tokenEnd++;
  }
 } else if (c >= 0x60 && c <= 0x7f) {
  tokenType = 39;
  while (tokenEnd < nameEnd) {
   if ((c = name.charAt(tokenEnd)) < 0x60 || c > 0x7f) break;
   tokenEnd++;
  }
 } else if (c >= 0x40 && c <= 0x5f) {
  tokenType = 38;
  while (tokenEnd < nameEnd) {
   if ((c = name.charAt(tokenEnd)) < 0x40 || c > 0x5f) break;
   tokenEnd++;
  }
 } else if (c >= 0xe0 && c <= 0xff) {
  tokenType = 45;
  while (tokenEnd < nameEnd) {
   if ((c = name.charAt(tokenEnd)) < 0xe0 || c > 0xff) break;
   tokenEnd++;
  }
 } else if (c >= 0xc0 && c <= 0xdf) {
  tokenType = 44;
  while (tokenEnd < nameEnd) {
   if ((c = name.charAt(tokenEnd)) < 0xc0 || c > 0xdf) break;
   tokenEnd++;
 } 
   } else {
    // other characters are grouped by the width of their code
    if ((c & 0xffe0) == 0) {
     tokenType = 40;
    } else if ((c & 0xfc00) == 0) {
     tokenType = 41;
    } else if ((c & 0x8000) == 0) {
     tokenType = 42;
    } else { 
     tokenType = 43;
  }
 while (tokenEnd < nameEnd) {
 // A character in any fixed range ends a run of other characters, and break add leaves the whole
 // labelled block; a change of width class also ends the run.
 if ((c = name.charAt(tokenEnd)) >= 0x20 && c <= 0x7f || c >= 0xc0 && c <= 0xff) break add;
 int type;
 if ((c & 0xffe0) == 0) {
     type = 40;
    } else if ((c & 0xfc00) == 0) {
     type = 41;
    } else if ((c & 0x8000) == 0) {
     type =  42;
    } else { 
     type = 43;
  }
 if (type != tokenType) break;
 tokenEnd++;
}
}
}
 return tokenType;
}
boolean hasMoreElements() {
return (tokenEnd < nameEnd);
}
Object nextElement() {
 nextType();
 return name.substring(tokenBegin, tokenEnd);
}
public String toString() {
// Before any token has been read, the whole name is returned.
if (tokenEnd == 0 && nameEnd == name.length()) return name;
return name.substring(tokenEnd, nameEnd);
}
}
