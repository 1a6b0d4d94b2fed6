package com.telralix.clm.dto.model.signature;

import java.util.List;

/**
 * A vulnerable function: its descriptor (for the JVM, class, name and type descriptor) and its
 * parameter names.
 */
public class FunctionSignature
{
  private String functionDescriptor;

  private List<String> functionParameters;

  public String getFunctionDescriptor() {
    return functionDescriptor;
  }

  public void setFunctionDescriptor(final String functionDescriptor) {
    this.functionDescriptor = functionDescriptor;
  }

  public List<String> getFunctionParameters() {
    return functionParameters;
  }

  public void setFunctionParameters(final List<String> functionParameters) {
    this.functionParameters = functionParameters;
  }
}
