package com.nordanix.plugins.glucn.AGlucnTools.Utils;

import java.util.regex.Pattern;

public class StringUtils
{
  public static boolean IsNullOrEmpty(String str)
  {
    return str == null || str.length() == 0;
  }

  /**
   * Splits text on separator, keeping empty parts; null gives null. With paired true the parts
   * are grouped two by two, each pair joined again with separator: "k1;v1;k2;v2" gives
   * {"k1;v1", "k2;v2"} (an odd last part stays alone).
   */
  public static String[] UnpackParamsString(String text, String separator, boolean paired)
  {
    if (text == null)
    {
      return null;
    }

    String[] parts = text.split(Pattern.quote(separator), -1);
    if (!paired)
    {
      return parts;
    }

    String[] pairs = new String[(parts.length + 1) / 2];
    for (int i = 0; i < pairs.length; i++)
    {
      pairs[i] = (2 * i + 1 < parts.length) ? parts[2 * i] + separator + parts[2 * i + 1] : parts[2 * i];
    }
    return pairs;
  }

  /**
   * The reverse of UnpackParamsString: joins parts with separator, a null part as empty (pairs
   * already hold their separator, so paired packs the same way); null gives null.
   */
  public static String PackParamsString(String[] parts, String separator, boolean paired)
  {
    if (parts == null)
    {
      return null;
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.length; i++)
    {
      if (i > 0)
      {
        sb.append(separator);
      }
      sb.append(parts[i] != null ? parts[i] : "");
    }
    return sb.toString();
  }
}
