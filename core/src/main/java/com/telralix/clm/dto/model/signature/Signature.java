package com.telralix.clm.dto.model.signature;

/**
 * One vulnerable-method signature of a component: the anchor (the vulnerability it belongs to) and
 * the function.
 */
public class Signature
{
  private String anchor;

  private FunctionSignature functionSignature;

  public String getAnchor() {
    return anchor;
  }

  public void setAnchor(final String anchor) {
    this.anchor = anchor;
  }

  public FunctionSignature getFunctionSignature() {
    return functionSignature;
  }

  public void setFunctionSignature(final FunctionSignature functionSignature) {
    this.functionSignature = functionSignature;
  }
}
