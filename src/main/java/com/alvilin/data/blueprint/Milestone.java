/*
 * Mutable description of one step in a blueprint, identified by a fixed id and carrying its name,
 * documentation, major and minor step types, a fake flag and horizontal placement. Equality and
 * hashing use only the id, so two milestones with the same id but different names count as equal.
 * toJSON writes the id, name, types, fake flag and documentation as one JSON object. x and width
 * are left out of it and appear only in toString.
 */
package com.alvilin.data.blueprint;

import com.gartaro.oss.json.util.JSONBuilder;

import java.io.Serializable;

/**
 * Models a milestone in a Blueprint.
 */
public final class Milestone implements Serializable {

  private final String id;
  private boolean fake;
  private MajorStepType majorStepType;
  private MinorStepType minorStepType;
  /**
   * Position and width start at -1 until they are set.
   */
  private int x = -1;
  private int width = -1;

  private String name;
  private String documentation;

  public String getDocumentation() {
    return documentation;
  }

  public void setDocumentation(String documentation) {
    this.documentation = documentation;
  }

  public Milestone(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isFake() {
    return fake;
  }

  public void setFake(boolean fake) {
    this.fake = fake;
  }

  public MajorStepType getMajorStepType() {
    return majorStepType;
  }

  public void setMajorStepType(MajorStepType majorStepType) {
    this.majorStepType = majorStepType;
  }

  public MinorStepType getMinorStepType() {
    return minorStepType;
  }

  public void setMinorStepType(MinorStepType minorStepType) {
    this.minorStepType = minorStepType;
  }

  public int getX() {
    return x;
  }

  public void setX(int x) {
    this.x = x;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }


  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Milestone milestone = (Milestone) o;

    // Assumes a non-null id; hashCode below relies on it too.
    if (!id.equals(milestone.id)) return false;

    return true;
  }

  public int hashCode() {
    return id.hashCode();
  }

  /**
   * Both step types must be set before calling, since toString is called on them directly.
   */
  public void toJSON(JSONBuilder jb) {
    jb.object();
    jb.key("id"); jb.value(id);
    jb.key("name"); jb.value(name);
    jb.key("majorType"); jb.value(majorStepType.toString());
    jb.key("minorType"); jb.value(minorStepType.toString());
    jb.key("isFake"); jb.value(isFake());
    jb.key("documentation"); jb.value(getDocumentation());
    jb.endObject();
  }

  public String toString() {
    return "Milestone(id="+id+", name="+name+", x="+x+", width="+width+")";
  }
}
