package ValvaNix;

import java.sql.DatabaseMetaData;

/** The definition of a stored procedure made from its name and parameters: CREATE PROCEDURE `name`(IN `a` VARCHAR, OUT `b` VARCHAR). */
class RoutineDefinitionBuilder {
  private String name;
  private ColumnMeta[] parameters = new ColumnMeta[0];

  void setName(String name) {
    this.name = name;
  }

  void setParameters(ColumnMeta[] parameters) {
    this.parameters = parameters;
  }

  /**
   * With no parameters this gives CREATE PROCEDURE `name`().
   */
  String build() {
    StringBuilder definition = new StringBuilder("CREATE PROCEDURE `").append(name).append("`(");
    for (int i = 0; i < parameters.length; i++) {
      // Only procedureColumnOut is written OUT; INOUT and every other direction are written IN.
      definition.append(i > 0 ? ", " : "").append(parameters[i].getDirection() == DatabaseMetaData.procedureColumnOut ? "OUT `" : "IN `")
          .append(parameters[i].getName()).append("` ").append(TypeNames.getTypeName(parameters[i].getDataType()));
    }
    return definition.append(")").toString();
  }
}
