package com.jniwrapper.win32.ie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class JavaScriptParametersParserTest {

  @Test
  public void parsesFunctionCallbackAndArguments() {
    // The segments in order are function sum, callback done, then two number arguments.
    JavaScriptParametersParser parser =
        new JavaScriptParametersParser("jexpl://sum/done/number:2;number:3;");
    assertEquals("sum", parser.getFunctionName());
    assertEquals("done", parser.getCallBackFunctionName());
    assertArrayEquals(new Object[] {2, 3}, parser.getFunctionArguments());
  }

  @Test
  public void parsesEachValueType() {
    // The string holds the delimiter and an encoded slash; the fraction is truncated.
    JavaScriptParametersParser parser = new JavaScriptParametersParser(
        "jexpl://f/cb/boolean:true;number:2.7;string:5:a;b%2Fc;object:null;object:object;");
    // object:null gives null, while object:object gives the string "Object".
    assertArrayEquals(new Object[] {true, 2, "a;b/c", null, "Object"},
        parser.getFunctionArguments());
  }

  @Test
  public void parsesNestedArrays() {
    // Brackets hold comma-ended items and become nested lists.
    JavaScriptParametersParser parser = new JavaScriptParametersParser(
        "jexpl://f/cb/object:[number:1,object:[string:1:x,boolean:false,],];number:4;");
    assertArrayEquals(new Object[] {Arrays.asList(1, Arrays.asList("x", false)), 4},
        parser.getFunctionArguments());
  }

  @Test
  public void keepsNumbersPastTheIntRangeAsLongs() {
    JavaScriptParametersParser parser = new JavaScriptParametersParser(
        "jexpl://f/cb/number:3e9;number:-3e9;number:-2147483648;");
    // -2147483648 still fits an int, so it stays Integer while plus and minus 3e9 become Long.
    assertArrayEquals(new Object[] {3000000000L, -3000000000L, Integer.MIN_VALUE},
        parser.getFunctionArguments());
  }

  @Test
  public void rejectsWhatIsNoCall() {
    // Any scheme but jexpl fails, and so does an unknown type such as date.
    assertThrows(IllegalArgumentException.class,
        () -> new JavaScriptParametersParser("http://sum/done/number:1;"));
    assertThrows(RuntimeException.class,
        () -> new JavaScriptParametersParser("jexpl://sum/done/date:1;"));
  }
}
