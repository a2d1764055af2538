/*
 * Holds one project row built from a string-valued map: a record ID, a name and a position, with
 * an integer flag that defaults to 0.
 */
package kr.co.soldera.soldera.model;

import java.util.HashMap;

public class ProjectRecord {
    private int recordId;
    private String projectName;
    private int position;
    private int flag = 0;

    public ProjectRecord() {

    }

    public int getRecordId() {
        return recordId;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Any non-zero flag counts as set.
     */
    public boolean isFlagSet() { return flag != 0; }
    /**
     * Non-numeric or null text throws NumberFormatException.
     */
    public void setRecordId(String value) {
        recordId = Integer.parseInt(value);
    }
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    public void setPosition(int value) {
        this.position = value;
    }

    public void setPositionFromString(String value) {
        setPosition(Integer.parseInt(value));
    }

    public void setFlag(int value) {
        flag = value;
    }

    /**
     * Expects String values under "_id", "projectname" and "position"; other types fail the cast,
     * and the flag stays 0.
     */
    public ProjectRecord(HashMap<String,Object> record) {
        setRecordId((String)record.get("_id"));
        setProjectName((String)record.get("projectname"));
        setPositionFromString((String)record.get("position"));
    }
}
