package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;

import org.codehaus.groovy.ast.expr.ArgumentListExpression;
import org.codehaus.groovy.ast.expr.BinaryExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.PropertyExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;

/**
 * Collects the properties a build file gives a constant value, the ones a version such as
 * "$springVersion" refers to:
 *
 * <pre>
 * {@code
 * def springVersion = '5.0.0'
 * ext { springVersion = '5.0.0' }
 * ext.springVersion = '5.0.0'
 * ext.set('springVersion', '5.0.0')
 * }
 * </pre>
 *
 * Each property carries the location of its value.
 */
public class PropertyVisitor extends BaseCodeVisitor
{
  public PropertyVisitor(final BuildModel model) {
    super(model);
  }

  @Override
  public void visitBinaryExpression(final BinaryExpression expression) {
    // Declarations (def x = ...) are binary expressions too.
    if ("=".equals(expression.getOperation().getText())) {
      String name = getPropertyName(expression.getLeftExpression());
      if (name != null) {
        addProperty(name, expression.getRightExpression());
      }
    }
    super.visitBinaryExpression(expression);
  }

  @Override
  protected void childVisitMethodCallExpression(final MethodCallExpression methodCallExpression) {
    // ext.set('name', 'value')
    if ("set".equals(methodCallExpression.getMethodAsString())
        && isExt(methodCallExpression.getObjectExpression())
        && methodCallExpression.getArguments() instanceof ArgumentListExpression) {
      ArgumentListExpression arguments = (ArgumentListExpression) methodCallExpression.getArguments();
      if (arguments.getExpressions().size() == 2 && arguments.getExpression(0) instanceof ConstantExpression) {
        addProperty(arguments.getExpression(0).getText(), arguments.getExpression(1));
      }
    }
  }

  /**
   * A bare name is a property at the top of the script or inside an ext block; a dotted name
   * counts when it is set on ext, e.g. ext.name or project.ext.name.
   */
  private String getPropertyName(final Expression target) {
    if (target instanceof VariableExpression) {
      boolean inExtOrTopLevel = getPropertyCallPath().isEmpty() || "ext".equals(getHeadOfMethodStack());
      return inExtOrTopLevel ? ((VariableExpression) target).getName() : null;
    }
    if (target instanceof PropertyExpression && isExt(((PropertyExpression) target).getObjectExpression())) {
      return ((PropertyExpression) target).getPropertyAsString();
    }
    return null;
  }

  private boolean isExt(final Expression expression) {
    String text = expression.getText();
    return "ext".equals(text) || text.endsWith(".ext");
  }

  private void addProperty(final String name, final Expression value) {
    // Only constants give a value that can be matched and rewritten.
    if (name == null || !(value instanceof ConstantExpression)) {
      return;
    }
    Property property = new Property(model, name, value.getText());
    property.setLineNumber(value.getLineNumber())
        .setColumnNumber(value.getColumnNumber())
        .setLastLineNumber(value.getLastLineNumber())
        .setLastColumnNumber(value.getLastColumnNumber());
    model.addProperty(property);
  }
}
