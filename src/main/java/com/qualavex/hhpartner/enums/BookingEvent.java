/*
 * Booking, reservation and driver event codes, where each constant holds a fixed integer that
 * getValue returns. The codes are not contiguous, so ordinal() and getValue() differ from
 * BookingArrivedAtDestination on: its ordinal is 31 and its value is 36. Any numeric code should
 * come from getValue, never from ordinal.
 */
package com.qualavex.hhpartner.enums;

public enum BookingEvent {
    ReservationNow(1),             //单纯的预约
    DriverAssigned(2),             //车辆被指派
    DriverFree(3),                 //空闲
    DriverBusy(4),                 //非空闲,接车中
    BookingPickedUp(5),            //接到人
    BookingDroppedOff(6),          //送达目的地
    ReservationCancelled(7),       //预约被取消
    BookingCancelled(8),           //正常的订单被取消
    BookingCreated(9),
    BookingConfirmed(10),
    BookingCancelExpensive(11),   //过于昂贵被取消
    BookingCancelOthers(12),      //他途被取消
    BookingCancelIncorrect(13),   //订单有误被取消
    BookingCancelTime(14),         //太晚被取消
    BookingRated(15),
    BookingRejected(16),          //订单被拒接
    DriverOffline(17),             //用户切换工作状态
    BookingArrived(18),
    ReservationDone(19),           //顾客完成订单
    BookingCancelNoShow(20),      //顾客未到被取消
    BookingCancelDriverOthers(21),//司机他途被取消
    BookingCancelAccident(22),    //事故被取消
    BookingCancelCustomerLeft(23),
    BookingCancelCarBrokeDown(24),//车坏被取消
    ReservationBaseDispatch(25),  //预约被预自动派发
    ReservationBaseLater(26),
    ReservationLater(27),
    ReservationBaseLaterManual(28),
    BookingChangeVoided(29),
    BookingResend(30),
    BookingSwitch(31),
    /**
     * No constant uses 32 through 35.
     */
    BookingArrivedAtDestination(36),     //到达目的地
    BookingArrivedAtStopOne(37),
    BookingDestinationPickup(38),
    BookingArrivedAtStopTwo(39),
    BookingArrivedAtStopThree(40),
    BookingArrivedAtStopFour(41),
    BookingArrivedAtStopFive(42),
    ReservationFCFSInit(43),
    ReservationAssigned(44),
    ReservationFCFSAccept(45),
    ReservationFCFSReject(46),
    BookingFCFSInit(47),
    ReservationFCFSStart(48),
    /**
     * No constant uses 49 through 54.
     */
    BookingDriverCancelReceived(55),
    BookingCustomerCancelReceived(56)
    ;

    private final int value;
    BookingEvent(int value)
    {
        this.value =  value;
    }

    public int getValue()
    {
        return this.value;
    }
}
