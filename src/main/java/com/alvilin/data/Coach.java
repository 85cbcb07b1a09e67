/*
 * Serializable holder for one coach: an integer id, a title, arrays of image and text strings,
 * coach buttons, special buttons, a raw parameter map and a task summary. Every field starts as
 * null. Each accessor stores or returns the given reference itself, so arrays and the map are
 * shared with callers rather than copied.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A representation of a coach
 */
public class Coach  implements Serializable
{

    private Integer            id;
    private String              title;
    private String[]        aImage;
    private String[]         aText;
    /**
     * Coach-specific buttons that carry check and completion data, kept apart from the plain
     * Button instances in aSpecialButton.
     */
    private CoachButton[] aCoachButton;
    private Button[]    aSpecialButton;
    /**
     * Untyped HashMap, so keys and values are unchecked and callers must cast what getParams
     * returns.
     */
    private HashMap            mapParams;
    private ExtendedTaskSummary taskSummary;

    public Coach() {
        this.id                 = null;
        this.title              = null;
        this.aImage             = null;
        this.aText              = null;
        this.aCoachButton       = null;
        this.aSpecialButton     = null;
        this.mapParams          = null;
        this.taskSummary        = null;
    } // Constructor


    public Integer getId() {
        return this.id;
    }

    public void setId(Integer v_id) {
        this.id = v_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String v_title) {
        this.title = v_title;
    }

    public String[] getImages() {
        return this.aImage;
    }

    public void setImages(String[] v_aImage) {
        this.aImage = v_aImage;
    }

    public String[] getText() {
        return this.aText;
    }

    public void setText(String[] v_aText) {
        this.aText = v_aText;
    }

    public CoachButton[] getCoachButtons() {
        return this.aCoachButton;
    }

    public void setCoachButtons(CoachButton[] v_aCoachButton) {
        this.aCoachButton = v_aCoachButton;
    }

    public Button[] getSpecialButtons() {
        return this.aSpecialButton;
    }

    public void setSpecialButtons(Button[] v_aSpecialButton) {
        this.aSpecialButton = v_aSpecialButton;
    }

    public HashMap getParams() {
        return this.mapParams;
    }

    public void setParams(HashMap v_mapParams) {
        this.mapParams = v_mapParams;
    }

    public ExtendedTaskSummary getTaskSummary() {
        return this.taskSummary;
    }

    public void setTaskSummary(ExtendedTaskSummary v_taskSummary) {
        this.taskSummary = v_taskSummary;
    }

} // Coach
