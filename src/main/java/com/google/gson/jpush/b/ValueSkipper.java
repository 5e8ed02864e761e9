/*
 * Converts a pending code held in a reader to another value and rejects any code it does not
 * handle. For an h reader it only calls o(). For any other reader it reads the stored code,
 * computes one if that code is zero, and maps it. An unexpected code raises an
 * IllegalStateException whose text joins the four decoded MESSAGES fragments with details from the
 * reader.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

final class ValueSkipper extends u
{
  /**
   * Decoded once, when the class loads; the error text uses them in the order 1, 0, 2, 3, each
   * followed by one reader value.
   */
  private static final String[] MESSAGES = {
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };

  // Each character is XORed with a key that repeats every five positions
  private static String decode(String s)
  {
    // Since XOR with the same key undoes itself, running decode twice returns the input; interning
    // makes equal results share one instance.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 84;
        break;
      case 1:
        key = 111;
        break;
      case 2:
        key = 27;
        break;
      case 3:
        key = 11;
        break;
      default:
        key = 63;
        break;
      }
      chars[i] = (char)(key ^ chars[i]);
    }
    return new String(chars).intern();
  }

  @Override
  public final void a(a reader)
  {
    if (reader instanceof h)
    {
      ((h)reader).o();
    }
    else
    {
      int peeked = reader.i;
      // A stored zero is replaced by the result of a.access$2400 before it is compared below.
      if (peeked == 0)
        peeked = a.access$2400(reader);
      // Pending peek codes 13, 12 and 14 are replaced by 9, 8 and 10
      if (peeked == 13)
      {
        reader.i = 9;
      }
      else if (peeked == 12)
      {
        reader.i = 8;
      }
      else
      {
        // Any code other than 12, 13 or 14 ends here, and reader.i keeps the value it had.
        if (peeked != 14)
          throw new IllegalStateException(new StringBuilder(MESSAGES[1]).append(reader.f()).append(MESSAGES[0]).append(a.access$2500(reader)).append(MESSAGES[2]).append(reader.u()).append(MESSAGES[3]).append(reader.q()).toString());
        reader.i = 10;
      }
    }
  }
}
