package com.baidu.mapapi.search.route;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): what a driving route search asks
 * for.
 */
public class DrivingRoutePlanOption {

    PlanNode from;
    PlanNode to;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
