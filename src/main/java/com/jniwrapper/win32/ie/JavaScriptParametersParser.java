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
    if (!url.startsWith("jexpl://")) {
      throw new IllegalArgumentException("Passed string is not a URL");
    }
    String path = url.substring("jexpl://".length());
    // Splitting happens before decoding, so an encoded "/" stays inside segment 2. At least two
    // segments are required, and anything after the third is ignored.
    String[] segments = path.split("/");
    functionName = segments[0];
    callBackFunctionName = segments[1];

    if (segments.length > 2) {
      parseArguments(segments[2]);
    }
  }

  public String getCallBackFunctionName() {
    return callBackFunctionName;
  }

  private void parseArguments(String text) {
    try {
      text = URLDecoder.decode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // encoding is supported
    }

    // A one-element array acts as a cursor shared with parseArgument and parseArray; every branch
    // either advances it or throws, so the loop ends.
    int[] pos = {0};
    while (pos[0] < text.length()) {
      parseArgument(text, ';', arguments, pos);
    }
  }

  private void parseArgument(String text, char delimiter, Collection collection, int[] pos) {
    if (text.startsWith("boolean", pos[0])) {
      // Skips the type name and one separator. For "boolean:true;" the cursor goes from 0 to 8,
      // the value runs to the ';' at 12, and the cursor ends at 13.
      pos[0] += "boolean".length() + 1;
      int end = text.indexOf(delimiter, pos[0]);
      String booleanValue = text.substring(pos[0], end);
      logger.debug("booleanValue = " + booleanValue);
      collection.add(Boolean.valueOf(booleanValue));
      pos[0] += booleanValue.length() + 1;
    } else if (text.startsWith("number", pos[0])) {
      pos[0] += "number".length() + 1;
      int end = text.indexOf(delimiter, pos[0]);
      String numberValue = text.substring(pos[0], end);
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
    } else if (text.startsWith("string", pos[0])) {
      // Strings carry a length prefix so they may hold delimiters. "string:5:a;b,c;" reads 5,
      // takes "a;b,c" and moves past one trailing character; the length counts decoded characters.
      pos[0] += "string".length() + 1;
      int end = text.indexOf(":", pos[0]);
      String lenStr = text.substring(pos[0], end);
      int len = Integer.parseInt(lenStr);
      pos[0] += lenStr.length() + 1;
      String stringValue = text.substring(pos[0], pos[0] + len);
      logger.debug("stringValue = " + stringValue);
      collection.add(stringValue);
      pos[0] += stringValue.length() + 1;
    } else if (text.startsWith("object", pos[0])) {
      Object obj;
      if (text.startsWith("object:null", pos[0])) {
        obj = null;
        pos[0] += "object:null".length() + 1;
      } else if (text.startsWith("object:object", pos[0])) {
        pos[0] += "object:object".length() + 1;
        obj = "Object";
      } else if (text.startsWith("object:[", pos[0])) {
        pos[0] += "object:[".length();
        obj = parseArray(text, pos);
      } else {
        throw new IllegalArgumentException(text);
      }
      collection.add(obj);
    } else {
      throw new RuntimeException("Cannot determine next type: substring " + text);
    }
  }

  private Object parseArray(String text, int[] pos) {
    LinkedList list = new LinkedList();

    while (pos[0] < text.length()) {
      // Skips the ']' and the character after it. If the text ends first, the elements read so far
      // are returned.
      if (text.startsWith("]", pos[0])) {
        pos[0] += 2;
        return new ArrayList(list);
      }
      parseArgument(text, ',', list, pos);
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
