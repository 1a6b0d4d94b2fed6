/*
 * Walks the build script AST and records each extendsFrom call found under a configurations block
 * into the model's configuration map. Once the walk is done, collectCompileScopeConfigurations
 * marks a fixed set of Java compile configurations as compile scope. It then also marks every
 * configuration reachable from those through the map. The marking reads the finished map, so it
 * must run after the walk.
 */
package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;

import java.util.List;

import org.codehaus.groovy.ast.expr.ArgumentListExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;

public class ConfigurationVisitor extends BaseCodeVisitor
{
  public ConfigurationVisitor(final BuildModel model) {
    super(model);
  }

  @Override
  public void childVisitMethodCallExpression(final MethodCallExpression methodCallExpression) {
    if (isInConfigurations()) {
      String method = methodCallExpression.getMethod().getText();
      // For "compile.extendsFrom foo, bar" this stores compile -> [foo, bar]; only plain variable
      // names are taken, for both the receiver and the arguments, so quoted names are skipped.
      if ("extendsFrom".equals(method)) {
        Expression objectExpression = methodCallExpression.getObjectExpression();
        if (objectExpression instanceof VariableExpression) {
          VariableExpression variableExpression = (VariableExpression) objectExpression;
          String variable = variableExpression.getName();
          Expression arguments = methodCallExpression.getArguments();
          if (arguments instanceof ArgumentListExpression) {
            ArgumentListExpression ale = (ArgumentListExpression) arguments;
            for (Expression expression : ale) {
              if (expression instanceof VariableExpression) {
                VariableExpression varExpression = (VariableExpression) expression;
                String value = varExpression.getName();
                model.addConfigurationMapping(variable, value);
              }
            }
          }
        }
      }

    }
  }

  /**
   * Starting points for compile scope; each one is marked even when the script never mentions it.
   */
  private String[] javaCompileConfigurations = {
      "api", "apiElements", "compileClasspath", "implementation", "compileOnly", "compileOnlyApi", "compile"
  };

  public void collectCompileScopeConfigurations() {
    for (String compileConfiguration : javaCompileConfigurations) {
      model.addCompileScopeConfiguration(compileConfiguration);
      addParentConfigurations(compileConfiguration);
    }
  }

  /**
   * Depth-first: with implementation -> [myConf] and myConf -> [base], both myConf and base get
   * marked after implementation.
   */
  private void addParentConfigurations(String configName) {
    if (model.getConfigurationMap().containsKey(configName)) {
      List<String> names = model.getConfigurationMap().get(configName);
      for (String name : names) {
        model.addCompileScopeConfiguration(name);
        addParentConfigurations(name);
      }
    }
  }
}
