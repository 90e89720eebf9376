/*
 * Holds the metadata of one association end. The fields are filled either by setters or by the
 * reading constructor, which reads one of two XML layouts from a MetadataReader. With xmlFormat 2
 * it reads type, partner, nullability, containment, an OnDelete action code and a list of
 * referential constraint pairs; with any other format it reads only the relationship and its two
 * roles. Constraint pairs are read through a cursor: setConstraintPosition picks an entry, and the
 * getCurrent methods return that entry's two property names.
 */
package ValvaNix;

import java.util.Vector;

public class AssociationSchema extends MetadataElement {

    private String relationship = "";
    private String fromRole = "";
    private String fromMultiplicity = "";
    private String toMultiplicity = "";
    private int onUpdateAction = 0;
    private String toRoleName = "";
    private int onDeleteAction = 0;
    private String toRole = "";
    private String fromRoleName = "";
    private String constraintName = "";
    private int resolutionIndex = 0;
    private String ownerRole = "";
    private String type = "";
    private String partner = "";
    /**
     * ReferentialProperty pairs, kept in the order their ReferentialConstraint children appear;
     * only the format 2 constructor path fills it.
     */
    private Vector constraints = new Vector();
    /**
     * Zero-based cursor into constraints, read by getCurrentProperty and
     * getCurrentReferencedProperty.
     */
    private int constraintPosition = 0;
    private boolean nullable = true;
    private boolean containsTarget = false;

    /**
     * Leaves every field at its initializer: empty strings, zero action codes, no constraints,
     * nullable true and containsTarget false.
     */
    public AssociationSchema() {
    }

    public String getFromRole() {
        return this.fromRole;
    }

    public String getFromMultiplicity() {
        return fromMultiplicity;
    }

    public void setFromMultiplicity(String param) {
        this.fromMultiplicity = param;
    }

    public String getToMultiplicity() {
        return toMultiplicity;
    }

    public void setToMultiplicity(String param) {
        this.toMultiplicity = param;
    }

    public int getOnUpdateAction() {
        return onUpdateAction;
    }

    public void setOnUpdateAction(int actionCode) {
        this.onUpdateAction = actionCode;
    }

    public String getToRoleName() {
        return toRoleName;
    }

    public void setToRoleName(String param) {
        this.toRoleName = param;
    }

    public int getOnDeleteAction() {
        return onDeleteAction;
    }

    public void setOnDeleteAction(int actionCode) {
        this.onDeleteAction = actionCode;
    }

    public String getRelationshipLabel() {
        return resolveName(this.relationship);
    }

    public String getToRole() {
        return this.toRole;
    }

    public void setFromRoleName(String param) {
        this.fromRoleName = param;
    }

    public String getFromRoleName() {
        return this.fromRoleName;
    }

    public void setConstraintName(String param) {
        this.constraintName = param;
    }

    public String getConstraintName() {
        return constraintName;
    }

    public int getResolutionIndex() {
        return resolutionIndex;
    }

    public void setResolutionIndex(int index) {
        this.resolutionIndex = index;
    }

    public String getOwnerRole() {
        return ownerRole;
    }

    public void setOwnerRole(String param) {
        this.ownerRole = param;
    }

    public boolean isContainsTarget() {
        return this.containsTarget;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    public String getPartner() {
        return this.partner;
    }

    public int getConstraintCount() {
        return this.constraints.size();
    }

    public int getConstraintPosition() {
        return this.constraintPosition;
    }

    public void setConstraintPosition(int position) {
        this.constraintPosition = position;
    }

    public String getCurrentProperty() {
        // With two constraints, positions 0 and 1 return names, and position 2 or higher returns
        // an empty string instead of failing.
        if ((this.constraintPosition >= this.constraints.size())) {
            return "";
        }
        return ((ReferentialProperty) (this.constraints.get(this.constraintPosition))).getProperty();
    }

    public String getCurrentReferencedProperty() {
        if ((this.constraintPosition >= this.constraints.size())) {
            return "";
        }
        return ((ReferentialProperty) (this.constraints.get(this.constraintPosition))).getReferencedProperty();
    }

    public String getType() {
        return this.type;
    }

    public AssociationSchema(String name, MetadataReader reader, int xmlFormat) {
        super(name, reader, xmlFormat);
        if ((xmlFormat == 2)) {
            this.type = reader.getAttribute("Type");
            this.partner = reader.getAttribute("Partner");
            // Only the exact text false clears nullable, so an empty or other value leaves it
            // true; ContainsTarget works the other way and is set only by the exact text true.
            this.nullable = !(reader.getAttribute("Nullable").equals("false"));
            this.containsTarget = reader.getAttribute("ContainsTarget").equals("true");
            if (reader.tryMoveTo("OnDelete")) {
                // 0 = none, 1 = cascade, 2 = set null, 3 = set default
                String action = reader.getAttribute("Action");
                if (StringUtil.isEqual(action, "Cascade")) {
                    this.onDeleteAction = 1;
                } else if (StringUtil.isEqual(action, "SetNull")) {
                    this.onDeleteAction = 2;
                } else if (StringUtil.isEqual(action, "SetDefault")) {
                    this.onDeleteAction = 3;
                } else {
                    this.onDeleteAction = 0;
                }
                // Steps back up from OnDelete so the constraint lookups below are relative to the
                // association element again.
                reader.moveTo("..");
            }
            // Clearing the list keeps constraints from piling up if the list already held entries.
            this.constraints.clear();
            int index = 1;
            // Children are probed from index 1 upward through the post-increment:
            // ReferentialConstraint[1], then [2], and so on. The first missing index ends the
            // loop, so three children take four probes.
            while (reader.tryMoveTo("ReferentialConstraint[" + index++ + "]")) {
                ReferentialProperty property = new ReferentialProperty(reader.getAttribute("Property"), reader.getAttribute("ReferencedProperty"));
                this.constraints.add(property);
                // Returning to the parent is needed before the next probe, because each indexed
                // path is resolved from the current position.
                reader.moveTo("..");
            }            
        } else {
            // Only the non-2 format fills relationship and the two roles, so in format 2 they stay
            // empty strings.
            this.relationship = reader.getAttribute("Relationship");
            this.fromRole = reader.getAttribute("FromRole");
            this.toRole = reader.getAttribute("ToRole");
        }
    }

    public String getRelationship() {
        return this.relationship;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
