/*
 * True only when canDelegate parses to 1 and canReservate to 0; a non-numeric value throws
 * NumberFormatException.
 */
package com.zendatra.healthy.utils;

import com.zendatra.healthy.entity.DoctorScheduleEntity;

public class DelegationHelper {
    /**
     * 是否是代约排班
     * @param entity
     * 代约排班且不能约自己
     * @return
     */
    public static boolean isDelegation(DoctorScheduleEntity entity) {
        return Integer.parseInt(entity.getCanDelegate()) == 1 && (Integer.parseInt(entity.getCanReservate()) == 0? true:false);
    }
}
