package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;

import java.util.Deque;
import java.util.LinkedList;

import org.codehaus.groovy.ast.CodeVisitorSupport;
import org.codehaus.groovy.ast.expr.MethodCallExpression;

/**
 * Keeps the names of the enclosing method calls while the AST is walked, so subclasses can tell
 * which block a node is in.
 */
public abstract class BaseCodeVisitor extends CodeVisitorSupport
{

  protected final BuildModel model;

  /**
   * Used as a stack: the last element is the innermost call being visited.
   */
  private final Deque<String> methodStack = new LinkedList<>();

  public BaseCodeVisitor(final BuildModel model) {
    this.model = model;
  }

  @Override
  public void visitMethodCallExpression(MethodCallExpression methodCallExpression) {
    // Every method call should be tracked to understand the path.
    String method = methodCallExpression.getMethod().getText();
    // The push comes before the child hook and the child walk, so both see this call as the
    // innermost one. The pop afterwards stops sibling calls from inheriting it.
    addToMethodStack(method);
    childVisitMethodCallExpression(methodCallExpression);
    super.visitMethodCallExpression(methodCallExpression);
    removeFromMethodStack();
  }

  /**
   * Visit a method call in a child visitor.
   * Separate implementation from this base class to visit logic to avoid complex inheritance hierarchies while still being able to visit nodes
   * in the AST
   */
  protected void childVisitMethodCallExpression(MethodCallExpression methodCallExpression) {
    // Default no-op
  }

  /**
   * Examples: stack [ext] gives "", stack [buildscript, ext] gives "buildscript", and [a, ext, b]
   * gives "a".
   */
  protected String getPropertyCallPath() {
    String scope = String.join(".", methodStack);

    // Every property of the form ext.version would be translated to
    // ext.ext.version or ext.[arbitrary-name].ext.version. Here we make sure,
    // they're translated to ext.version.
    if (scope.equals("ext")) {
      return "";
    }
    int lastIndex = scope.lastIndexOf(".ext");
    if (lastIndex > -1) {
      scope = scope.substring(0, lastIndex);
    }
    return scope;
  }

  /**
   * Get the path of the dependency so far. The way this is determined is from looking at the list of methods prior to the one of interest
   * (dependency) and joining all those methods to create the path - for example, buildscript -> dependencies ->classpath
   */
  protected String getDependencyCallPath() {
    // Leaves out the innermost call, which is the configuration name. For example, [buildscript,
    // dependencies, classpath] gives "buildscript.dependencies". The stack must not be empty, and
    // it is restored before returning.
    String head = removeFromMethodStack();
    String scope = String.join(".", methodStack);
    addToMethodStack(head);
    return scope;
  }

  protected void addToMethodStack(String method) {
    methodStack.addLast(method);
  }

  protected String removeFromMethodStack() {
    return methodStack.removeLast();
  }

  /**
   * Throws NoSuchElementException when the stack is empty.
   */
  protected String getHeadOfMethodStack() {
    return methodStack.getLast();
  }

  /**
   * These checks look at every enclosing call, not only the direct parent.
   */
  protected boolean isInDependencies() {
    return methodStack.contains("dependencies");
  }

  protected boolean isInArtifact() {
    return methodStack.contains("artifact");
  }

  protected boolean isInVersion() {
    return methodStack.contains("version");
  }

  /**
   * Unlike the checks above, this one looks only at the innermost call.
   */
  protected boolean isFileDependency() {
    return isInDependencies() && ("files".equals(methodStack.getLast()) || "fileTree".equals(methodStack.getLast()));
  }

  protected boolean isProjectDependency() {
    return isInDependencies() && "project".equals(methodStack.getLast());
  }

  protected boolean isInExcludeClause() {
    return methodStack.contains("exclude");
  }

  protected boolean isInConfigurations() {
    return methodStack.contains("configurations");
  }
}
