/*
 * Carries the book keys, registration keys and a packed key string for one multi-book key, and
 * converts that string to and from its start date, end date, access type and hidden page list. The
 * field-taking constructor builds the packed string with generateKeyData. The string-taking
 * constructor stores it raw, so parseKeyData must run before the date, access and page getters
 * return decoded values. Hidden pages travel as compact range text such as "1-3,5", which
 * pagesListToString writes and stringToPagesList reads back. Book and registration keys are joined
 * with ';' by mergeStrings and split again by parseMultikeys.
 */
package com.selnovik.key;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import sb.util.Base32;

public class MultiBookKey {
  private String[] bookKeys;
  private String[] regKeys;
  private Date startDate;
  private Date endDate;
  private long accessType = 0;
  private int[] hiddenPages;
  /**
   * Base32 text holding the length prefix, both dates, the access type and the hidden page text.
   * It is package-private, unlike the other fields.
   */
  String keyData;
  public static final char SEPARATOR = ',';

  /**
   * Stores keyData without decoding it, so startDate, endDate and hiddenPages stay null and
   * accessType stays 0 until parseKeyData is called.
   */
  public MultiBookKey(String[] bookKeys,
                      String[] regKeys,
                      String keyData) {
    this.bookKeys = bookKeys;
    this.regKeys = regKeys;
    this.keyData = keyData;
  }

  /**
   * Sets the fields and derives keyData from the same values, so a later parseKeyData call reads
   * back what was given here.
   */
  public MultiBookKey(String[] bookKeys,
                      String[] regKeys,
                      Date startDate,
                      Date endDate,
                      long accessType,
                      int[] hiddenPages) {
    this.bookKeys = bookKeys;
    this.regKeys = regKeys;
    setStartDate(startDate);
    setEndDate(endDate);
    setAccessType(accessType);
    setHiddenPages(hiddenPages);
    keyData = MultiBookKey.generateKeyData(startDate, endDate, accessType, hiddenPages);
  }

  /**
   * The length prefix counts only the bytes after itself, which lets parseKeyData find where the
   * page text ends. A null date is written as 0. hiddenPages must be non-null, because
   * pagesListToString iterates over it.
   */
  public static String generateKeyData(Date startDate,
                                       Date endDate,
                                       long accessType,
                                       int[] hiddenPages) {
    byte[] startDateBytes = Base32.longToBytes((startDate != null)?startDate.getTime():0);
    byte[] endDateBytes = Base32.longToBytes((endDate != null)?endDate.getTime():0);
    byte[] typeBytes = Base32.longToBytes(accessType);
    // The page text is encoded with the platform default charset, and parseKeyData decodes it the
    // same way.
    byte[] pagesBytes = pagesListToString(hiddenPages).getBytes();

    int length = startDateBytes.length + endDateBytes.length + typeBytes.length +
        pagesBytes.length;
    byte[] lengthBytes = Base32.intToBytes(length);

    byte[] codeBytes = new byte[length + lengthBytes.length];
    int i = 0;

    //bytes order: length, startDate, endDate, typeBytes, pages
    System.arraycopy(lengthBytes, 0, codeBytes, i, lengthBytes.length);
    i += lengthBytes.length;
    System.arraycopy(startDateBytes, 0, codeBytes, i, startDateBytes.length);
    i += startDateBytes.length;
    System.arraycopy(endDateBytes, 0, codeBytes, i, endDateBytes.length);
    i += endDateBytes.length;
    System.arraycopy(typeBytes, 0, codeBytes, i, typeBytes.length);
    i += typeBytes.length;
    System.arraycopy(pagesBytes, 0, codeBytes, i, pagesBytes.length);
    i += pagesBytes.length;

    return Base32.encode(codeBytes);
  }

  /**
   * Reads fixed widths of 4 bytes for the length and 8 bytes each for the dates and access type,
   * so the page text length is length - 24; a length of 29 leaves 5 page bytes. keyData must be
   * non-null.
   */
  public void parseKeyData() {
    byte[] keyBytes = Base32.decode(keyData);

    //bytes order: length, startDate, endDate, typeBytes, pages
    //length
    byte[] lenBytes = new byte[4];
    System.arraycopy(keyBytes, 0, lenBytes, 0, 4);
    int length = Base32.bytesToInt(lenBytes);
    //startDate
    int index = 4;
    byte[] startDateBytes = new byte[8];
    System.arraycopy(keyBytes, index, startDateBytes, 0, 8);
    //endDate
    index += 8;
    byte[] endDateBytes = new byte[8];
    System.arraycopy(keyBytes, index, endDateBytes, 0, 8);
    //accessType
    index += 8;
    byte[] accessTypeBytes = new byte[8];
    System.arraycopy(keyBytes, index, accessTypeBytes, 0, 8);
    //hidden pages
    index += 8;
    byte[] hiddenPagesBytes = new byte[length - 8 - 8 - 8];
    System.arraycopy(keyBytes, index, hiddenPagesBytes, 0, hiddenPagesBytes.length);

    // A date written as 0 because it was null comes back as new Date(0), not as null.
    setStartDate(new Date(Base32.bytesToLong(startDateBytes)));
    setEndDate(new Date(Base32.bytesToLong(endDateBytes)));
    setAccessType(Base32.bytesToInt(accessTypeBytes));
    // If the page text fails to parse, the stack trace is printed and hiddenPages keeps whatever
    // value it had before.
    try {
      setHiddenPages(stringToPagesList(new String(hiddenPagesBytes)));
    } catch (ParseException ex) {
      ex.printStackTrace();
    }
  }

  public String getAllBookKeys() {
    return mergeStrings(bookKeys);
  }

  public String getAllRegKeys() {
    return mergeStrings(regKeys);
  }

  /**
   * Every entry gets a trailing ';', so {"a","b"} becomes "a;b;".
   */
  protected static String mergeStrings(String[] strs) {
    StringBuffer buff = new StringBuffer();
    for (String str : strs) {
      buff.append(str).append(';');
    }
    return buff.toString();
  }

  /**
   * Empty tokens are dropped, so "a;;b;" gives {"a","b"} and empty keys do not survive a round
   * trip through mergeStrings.
   */
  protected static String[] parseMultikeys(String str) {
    StringTokenizer st = new StringTokenizer(str, String.valueOf(';'), false);
    String[] result = new String[st.countTokens()];
    for (int i = 0; i < result.length; i++) {
      result[i] = st.nextToken();
    }

    return result;
  }

  /**
   * Collapses consecutive runs. For {1,2,3,5,7,8}, 1 starts a run and 2 and 3 extend it; 5 flushes
   * "1-3,", 7 flushes "5,", and 8 extends 7. The final flush then gives "1-3,5,7-8". An empty
   * array yields "-1".
   */
  protected static String pagesListToString(int[] pages) {
    int startPage = -1;
    int endPage = -1;
    StringBuffer buff = new StringBuffer();
    for (int page : pages) {
      // A run extends only when the page is exactly one past the current end, so ascending input
      // is needed to get ranges.
      if (endPage + 1 == page) {
        endPage = endPage + 1;
      } else {
        if (startPage == -1) { //just start building the hidden pages
          startPage = page;
          endPage = startPage;
        } else {
          if (startPage == endPage) { // just one page
            buff.append(startPage).append(SEPARATOR);
          } else {
            buff.append(startPage).append('-').append(endPage).append(SEPARATOR);
          }
          startPage = page;
          endPage = startPage;
        }
      }
    }
    // The last run is never flushed inside the loop, so it is written here without a trailing
    // separator.
    if (startPage == endPage) { // just one page
      buff.append(startPage);
    } else {
      buff.append(startPage).append('-').append(endPage);
    }
    return buff.toString();
  }

  /**
   * "1-3, 5" gives {1,2,3,5}. A reversed range such as "5-3" adds nothing, and empty text gives an
   * empty array.
   */
  protected static int[] stringToPagesList(String text) throws ParseException {
    List<Integer> result = new ArrayList<Integer>();
    StringBuffer textBuffer = new StringBuffer(text);
    // Strips spaces in place; the index advances only when nothing was deleted, so runs of spaces
    // are fully removed.
    for (int i = 0; i < textBuffer.length(); ) {
      if (textBuffer.charAt(i) == ' ') { // remove ' '
        textBuffer.deleteCharAt(i);
      } else {
        i++;
      }
    }
    // Positions reported here refer to the text after spaces were removed.
    for (int pos = 0; pos < textBuffer.length(); pos++) {
      if (!isValid(textBuffer.charAt(pos))) {
        throw new ParseException("Incorrect char in position " + pos, pos);
      }
    }
    // readNumber consumes digits from the front of the buffer. The loop ends when no digits are
    // there, for example after ",," or a leading '-', and any text left over is ignored.
    try {
      String number = readNumber(textBuffer);
      String secondNumber;
      while (number.length() > 0) {
        if (textBuffer.length() == 0) {
          processNumber(number, result);
          break;
        } else if (textBuffer.charAt(0) == SEPARATOR) {
          processNumber(number, result);
          textBuffer.deleteCharAt(0);
        } else if (textBuffer.charAt(0) == '-') {
          textBuffer.deleteCharAt(0);
          secondNumber = readNumber(textBuffer);
          processNumbersPair(number, secondNumber, result);
          // A separator after a range is optional only at the end of the text.
          if (textBuffer.length() > 0 && textBuffer.charAt(0) == SEPARATOR) {
            textBuffer.deleteCharAt(0);
          }
        }
        number = readNumber(textBuffer);
      }
    } catch (Exception ex) {
      throw new ParseException(ex.getMessage(), 0);
    }

    int[] res = new int[result.size()];
    for (int idx = 0; idx < res.length; idx++) {
      res[idx] = result.get(idx);
    }
    return res;
  }

  /**
   * Removes the leading digits from buffer and returns them; it returns "" when the buffer does
   * not start with a digit.
   */
  protected static String readNumber(StringBuffer buffer) {
    //read int
    String number = "";
    while (buffer.length() > 0 && isDigit(buffer.charAt(0))) {
      number = number + buffer.charAt(0);
      buffer.deleteCharAt(0);
    }
    return number;
  }

  protected static void processNumber(String number, List<Integer> result) {
    result.add(new Integer(number));
  }

  protected static void processNumbersPair(String startNumber,
                                           String endNumber,
                                           List<Integer> result) {
    int startPn = Integer.parseInt(startNumber);
    int endPn = Integer.parseInt(endNumber);
    // The range is inclusive at both ends and adds nothing when start is greater than end.
    for (int i = startPn; i <= endPn; i++) {
      result.add(i);
    }
  }

  public static boolean isDigit(char c) {
    return Character.isDigit(c);
  }

  /**
   * Only these characters pass the pre-scan in stringToPagesList; spaces have already been removed
   * by then.
   */
  public static boolean isValid(char c) {
    return (c == '-' || c == MultiBookKey.SEPARATOR || Character.isDigit(c));
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public long getAccessType() {
    return accessType;
  }

  public void setAccessType(long accessType) {
    this.accessType = accessType;
  }

  public int[] getHiddenPages() {
    return hiddenPages;
  }

  public void setHiddenPages(int[] hiddenPages) {
    this.hiddenPages = hiddenPages;
  }

  public String[] getBookKeys() {
    return bookKeys;
  }

  public String[] getRegKeys() {
    return regKeys;
  }
}
