package com.alvilin.data.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.jdom.Element;
import org.junit.Test;

/**
 * The distributions a simulation profile draws from: activity and event times (seconds), and the
 * histogram an exclusive gateway picks its outgoing flow with (bucket i = flow i, weighted by the
 * flow's percentage). Profiles store them in the diagram's XML.
 */
public class DistributionTest {

    /** The gateway's histogram: a draw's integer part is a flow index; a flow of 0 % is never taken. */
    @Test
    public void histogramPicksBucketsByWeighting() {
        // The range 0 to 3 in 3 buckets gives width 1, so a draw's integer part is its bucket
        // index.
        Histogram split = new Histogram(new Range(0, 3), 3);
        // Weightings are relative: 0 + 25 + 75 = 100 gives shares of 0, 0.25 and 0.75.
        split.setWeightingAt(0, 0);
        split.setWeightingAt(1, 25);
        split.setWeightingAt(2, 75);
        // The fixed seed makes the counts repeatable, checked within 0.02 of each share over 20000
        // draws.
        split.setRandom(new Random(7));
        int[] counts = new int[3];
        for (int i = 0; i < 20000; i++) {
            double value = split.random();
            assertTrue(value >= 0 && value < 3);
            counts[(int) value]++;
        }
        assertEquals(0, counts[0]);
        assertEquals(0.25, counts[1] / 20000.0, 0.02);
        assertEquals(0.75, counts[2] / 20000.0, 0.02);
    }

    /** Times drawn stay within the range of the distribution (a normal one is cut to its range). */
    @Test
    public void drawsStayWithinTheirRange() {
        Random random = new Random(11);
        Distribution[] distributions = {
            new NormalDistribution(1800, 300, Range.fromCenter(1800, 900)),
            new NormalDistribution(600, 5000, Range.fromCenter(600, 300)),
            new UniformDistribution(Range.fromCenter(600, 300)) };
        for (Distribution d : distributions) {
            d.setRandom(random);
            double sum = 0;
            for (int i = 0; i < 5000; i++) {
                double value = d.random();
                assertTrue(d + " gave " + value, value >= d.getBounds().getFrom() && value <= d.getBounds().getTo());
                sum += value;
            }
            // The mean must lie within a twentieth of the width from the center; for example, a
            // width of 600 allows 30.
            assertEquals(d.toString(), d.getBounds().getCenter(), sum / 5000, d.getBounds().getWidth() / 20);
        }
        assertEquals(42.0, new SingleValue(42).random(), 0.0);
    }

    /** What the diagram stores reads back as the same distribution (same draws from the same seed). */
    @Test
    public void xmlFormReadsBack() {
        Histogram histogram = new Histogram(new Range(0, 2), 2);
        // Bucket 0 keeps its default weighting; only bucket 1 is set.
        histogram.setWeightingAt(1, 60);
        Distribution[] distributions = {
            new SingleValue(60),
            new UniformDistribution(new Range(10, 20)),
            new NormalDistribution(100, 15, new Range(70, 130)),
            histogram };
        for (Distribution d : distributions) {
            Element element = new Element("distribution");
            d.toXML(element);
            Distribution read = DistributionImpl.fromXML(element);
            assertEquals(d.getClass(), read.getClass());
            assertEquals(d.getBounds(), read.getBounds());
            // With the same seed on both, equal parameters give equal draws, so this checks more
            // than the class and the bounds.
            d.setRandom(new Random(3));
            read.setRandom(new Random(3));
            for (int i = 0; i < 20; i++) {
                assertEquals(d.random(), read.random(), 0.0);
            }
        }
    }
}
