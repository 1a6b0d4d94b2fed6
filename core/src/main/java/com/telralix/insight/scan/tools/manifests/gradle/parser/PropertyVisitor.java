/*
 * Walks a Groovy build script's syntax tree and adds to the model a Property for each assignment
 * of a string literal to an ext property or a def-declared variable, located at the literal's
 * span. visitBinaryExpression keeps only '=' with a String constant on the right, propertyName
 * decides whether the target counts, and isInExt reads the base visitor's method stack.
 */
package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;

import java.util.NoSuchElementException;

import org.codehaus.groovy.ast.expr.BinaryExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.DeclarationExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.PropertyExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;

/**
 * Collects the string properties of a build file: {@code ext { name = 'value' }},
 * {@code ext.name = 'value'} and {@code def name = 'value'}.
 */
public class PropertyVisitor extends BaseCodeVisitor
{
  public PropertyVisitor(final BuildModel model) {
    super(model);
  }

  @Override
  public void visitBinaryExpression(final BinaryExpression expression) {
    // The base visit runs first, so nested expressions are walked even when this assignment is
    // then ignored.
    super.visitBinaryExpression(expression);
    final Expression right = expression.getRightExpression();
    // Only String constants pass, so ext.count = 3 is skipped because its value is an Integer.
    if (!"=".equals(expression.getOperation().getText()) || !(right instanceof ConstantExpression)
        || !(((ConstantExpression) right).getValue() instanceof String)) {
      return;
    }
    final String name = propertyName(expression);
    if (name != null) {
      final Property property = new Property(model).setName(name).setValue((String) ((ConstantExpression) right).getValue());
      property.setLineNumber(right.getLineNumber())
          .setColumnNumber(right.getColumnNumber())
          .setLastLineNumber(right.getLastLineNumber())
          .setLastColumnNumber(right.getLastColumnNumber());
      model.addProperty(property);
    }
  }

  /**
   * The name of an ext or def property set by the expression, or null for any other assignment.
   */
  private String propertyName(final BinaryExpression expression) {
    final Expression left = expression.getLeftExpression();
    // A bare variable counts only when declared with def or assigned inside an ext block; a
    // top-level version = '1.0' is ignored.
    if (left instanceof VariableExpression
        && (expression instanceof DeclarationExpression || isInExt())) {
      return ((VariableExpression) left).getName();
    }
    if (left instanceof PropertyExpression) {
      final PropertyExpression property = (PropertyExpression) left;
      final String owner = property.getObjectExpression().getText();
      // Matches both ext.name and a qualified owner such as project.ext.name.
      if ("ext".equals(owner) || owner.endsWith(".ext")) {
        return property.getPropertyAsString();
      }
    }
    return null;
  }

  /**
   * Whether the innermost enclosing call is an {@code ext} block.
   */
  private boolean isInExt() {
    try {
      return "ext".equals(getHeadOfMethodStack());
    }
    catch (NoSuchElementException e) {
      return false;
    }
  }
}
