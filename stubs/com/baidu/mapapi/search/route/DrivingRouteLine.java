/*
 * Builds a route from its two ends alone, with no search behind it: its one step holds just those
 * two way points, and the step's direction is the initial bearing from start to end, rounded to a
 * whole degree from 0 to 359.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): a driving route. The stand-in has
 * no road data, so its route is one step, straight from start to end.
 */
public class DrivingRouteLine {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<DrivingStep> steps;

    DrivingRouteLine(LatLng start, LatLng end) {
        starting = new RouteNode(start);
        terminal = new RouteNode(end);
        steps = Collections.singletonList(new DrivingStep(starting, terminal));
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private final RouteNode entrance;
        private final RouteNode exit;
        private final List<LatLng> wayPoints = new ArrayList<LatLng>();
        private final int direction;

        DrivingStep(RouteNode entrance, RouteNode exit) {
            this.entrance = entrance;
            this.exit = exit;
            LatLng a = entrance.getLocation();
            LatLng b = exit.getLocation();
            wayPoints.add(a);
            wayPoints.add(b);
            // Initial great-circle bearing, degrees clockwise from north.
            double lat1 = Math.toRadians(a.latitude);
            double lat2 = Math.toRadians(b.latitude);
            double dLng = Math.toRadians(b.longitude - a.longitude);
            double y = Math.sin(dLng) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
            direction = (int) Math.round(Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        /** Degrees clockwise from north. */
        public int getDirection() {
            return direction;
        }
    }
}
