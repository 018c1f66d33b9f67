package com.jniwrapper.win32.ie;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaScriptParametersParser {
  private final static Logger logger = LoggerFactory.getLogger(JavaScriptParametersParser.class);
  public static final Object UNDEFINED_RETURN_VALUE = new UndefinedValue();

  private String functionName;
  private String callBackFunctionName;
  private final List arguments = new LinkedList();

  public JavaScriptParametersParser(String url) {
    // Only this exact lowercase prefix is accepted; anything else throws IllegalArgumentException.
    if (!url.startsWith("jexpl://")) {
      throw new IllegalArgumentException("Passed string is not a URL");
    }
    String str = url.substring("jexpl://".length());
    // Splitting happens before URL decoding, so encoded slashes inside the arguments do not create
    // extra segments. A URL without a callback segment throws ArrayIndexOutOfBoundsException.
    String[] strings = str.split("/");
    functionName = strings[0];
    callBackFunctionName = strings[1];

    if (strings.length > 2) {
      parseArguments(strings[2]);
    }
  }

  public String getCallBackFunctionName() {
    return callBackFunctionName;
  }

  private void parseArguments(String result) {
    try {
      result = URLDecoder.decode(result, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // encoding is supported
    }

    int[] pos = {0};
    while (pos[0] < result.length()) {
      parseArgument(result, ';', arguments, pos);
    }
  }

  /**
   * Each value is "type:value" followed by the delimiter. pos[0] is moved past that delimiter, so
   * the next call starts at the next type name.
   */
  private void parseArgument(String result, char delimiter, Collection collection, int[] pos) {
    if (result.startsWith("boolean", pos[0])) {
      pos[0] += "boolean".length() + 1;
      int pos2 = result.indexOf(delimiter, pos[0]);
      String booleanValue = result.substring(pos[0], pos2);
      logger.debug("booleanValue = " + booleanValue);
      boolean bool = Boolean.valueOf(booleanValue);
      collection.add(bool);
      pos[0] += booleanValue.length() + 1;
    } else if (result.startsWith("number", pos[0])) {
      pos[0] += "number".length() + 1;
      int pos2 = result.indexOf(delimiter, pos[0]);
      String numberValue = result.substring(pos[0], pos2);
      logger.debug("numberValue = " + numberValue);
      Double value = Double.valueOf(numberValue);
      // numbers are always passed on as integral values
      Number number;
      int intValue = value.intValue();
      long longValue = value.longValue();
      // Fractions are truncated. Past the int range on either side the int saturates (3e9 gives
      // 2147483647, -3e9 gives -2147483648) while the long keeps the value, so a Long is stored.
      if (longValue != intValue) {
        number = longValue;
      }
      else {
        number = intValue;
      }

      collection.add(number);
      pos[0] += numberValue.length() + 1;
    } else if (result.startsWith("string", pos[0])) {
      // Strings carry a length prefix, as in "string:5:a;b;c;", so the value may contain the
      // delimiter. Exactly len characters are taken.
      pos[0] += "string".length() + 1;
      int pos2 = result.indexOf(":", pos[0]);
      String lenStr = result.substring(pos[0], pos2);
      int len = Integer.parseInt(lenStr);
      pos[0] += lenStr.length() + 1;
      String stringValue = result.substring(pos[0], pos[0] + len);
      logger.debug("stringValue = " + stringValue);
      collection.add(stringValue);
      pos[0] += stringValue.length() + 1;
    } else if (result.startsWith("object", pos[0])) {
      Object obj;
      if (result.startsWith("object:null", pos[0])) {
        obj = null;
        pos[0] += "object:null".length() + 1;
      } else if (result.startsWith("object:object", pos[0])) {
        pos[0] += "object:object".length() + 1;
        // The contents of a plain object are not transferred; only the placeholder "Object" is
        // stored.
        obj = "Object";
      } else if (result.startsWith("object:[", pos[0])) {
        pos[0] += "object:[".length();
        obj = parseArray(result, pos);
      } else {
        throw new IllegalArgumentException(result);
      }
      collection.add(obj);
    } else {
      throw new RuntimeException("Cannot determine next type: substring " + result);
    }
  }

  /**
   * Elements are separated by ',' and nested arrays recurse through parseArgument. On "]" two
   * characters are skipped: the bracket and the delimiter after it.
   */
  private Object parseArray(String result, int[] pos) {
    LinkedList list = new LinkedList();

    while (pos[0] < result.length()) {
      if (result.startsWith("]", pos[0])) {
        pos[0] += 2;
        return new ArrayList(list);
      }
      parseArgument(result, ',', list, pos);
    }
    return new ArrayList(list);
  }

  public String getFunctionName() {
    return functionName;
  }

  public Object[] getFunctionArguments() {
    return arguments.toArray(new Object[arguments.size()]);
  }

  static final class UndefinedValue {
  }
}
