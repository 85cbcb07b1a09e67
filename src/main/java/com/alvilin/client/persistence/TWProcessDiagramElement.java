package com.alvilin.client.persistence;

/**
 * An element drawn on a service diagram at a position: items, labels, the start point and the
 * global exception handler.
 */
public interface TWProcessDiagramElement
{
    /**
     * Position of the element on the diagram, in diagram coordinates.
     */
    int getX();

    int getY();

    void setX(int x);

    void setY(int y);
}
