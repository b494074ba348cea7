/*
 * Stages a job passes through, from pickup to drop-off, with up to five intermediate stops. The
 * constructor keeps none of its integers, which here match the ordinals, from PICKEDUP 0 to
 * FCFSINIT 11.
 */
package com.qualavex.hhpartner.enums;

public enum JobStatus {
    PICKEDUP(0),
    DROPPEDOFF(1),
    ARRIVEDATPICKUP(2),
    PICKINGUP(3),
    ARRIVEDATDESTINATION(4),
    ARRIVEDATSTOPONE(5),
    DESTINATIONPICKEDUP(6),
    ARRIVEDATSTOPTWO(7),
    ARRIVEDATSTOPTHREE(8),
    ARRIVEDATSTOPFOUR(9),
    ARRIVEDATSTOPFIVE(10),
    FCFSINIT(11);

    JobStatus(int value){}
}
