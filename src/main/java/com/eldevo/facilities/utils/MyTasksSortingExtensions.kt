/*
 * Reorders a list of tasks in place, where each task holds either a work order or an inspection.
 * Each sort reads its key from the work order when one is present, and otherwise from the
 * inspection. Every function builds a Comparator, adds thenComparator tie-breakers where needed,
 * and passes it to sortWith. compareValues ranks null below any value, so tasks missing a key come
 * first in ascending orders and last in descending ones.
 */
package com.eldevo.facilities.utils

import com.eldevo.facilities.models.ModelMyTasks
import java.util.Locale

fun ArrayList<ModelMyTasks>.sortByPriority() {
  // Orders from the highest priorityTypeId to the lowest, and tasks with no priority go last.
  val priorityComparator = compareByDescending<ModelMyTasks> { it.workOrder?.modelWorkOrderPriority?.priorityTypeId }
  // Breaks ties by id in descending order because the second task's id is passed first, so for
  // equal priority, id 42 comes before id 7.
  val comparator = priorityComparator.thenComparator { myTask1, myTask2 ->
    compareValues(if (myTask2.workOrder != null) {
      myTask2.workOrder?.maintenanceRequestId
    } else {
      myTask2.inspection?.inspectionId
    }, if (myTask1.workOrder != null) {
      myTask1.workOrder?.maintenanceRequestId
    } else {
      myTask1.inspection?.inspectionId
    })
  }
  sortWith(comparator)
}

fun ArrayList<ModelMyTasks>.sortByCreatedDateOldToNew() {
  // Lists of zero or one element are already in order, so the sort is skipped.
  if (size > 1) {
    sortWith { myTask1, myTask2 ->
      compareValues(if (myTask1.workOrder != null) {
        myTask1.workOrder?.createdOn
      } else {
        myTask1.inspection?.createdOn
      }, if (myTask2.workOrder != null) {
        myTask2.workOrder?.createdOn
      } else {
        myTask2.inspection?.createdOn
      })
    }
  }
}

fun ArrayList<ModelMyTasks>.sortByCreatedDateNewToOld() {
  if (size > 1) {
    // The parameters are named in reverse, so the comparison is compareValues(second, first),
    // which gives newest first with null dates last.
    sortWith { myTask2, myTask1 ->
      compareValues(if (myTask1.workOrder != null) {
      myTask1.workOrder?.createdOn
    } else {
      myTask1.inspection?.createdOn
    }, if (myTask2.workOrder != null) {
      myTask2.workOrder?.createdOn
    } else {
      myTask2.inspection?.createdOn
    })
    }
  }
}

// region SCHEDULED START DATE.
fun ArrayList<ModelMyTasks>.sortByScheduledDateOldToNew() {
  // Tasks without a scheduled start date go last.
  val scheduledNotSetComparator = Comparator<ModelMyTasks> { myTask2, myTask1 ->
    (if (myTask2.workOrder != null) {
      // A work order whose scheduled time is null does not equal 0L, so it counts as scheduled and
      // is ranked by the next comparator.
      myTask2.workOrder?.scheduledStartDatetime == 0L
    } else {
      myTask2.inspection?.scheduledStartDatetime == 0L
    }).compareTo((if (myTask1.workOrder != null) {
      myTask1.workOrder?.scheduledStartDatetime == 0L
    } else {
      myTask1.inspection?.scheduledStartDatetime == 0L
    }))
  }
  // Within each group, tasks sort by ascending time, so 100 comes before 200.
  sortWith(scheduledNotSetComparator.thenComparator { myTask1, myTask2 ->
    compareValues(if (myTask1.workOrder != null) {
      myTask1.workOrder?.scheduledStartDatetime
    } else {
      myTask1.inspection?.scheduledStartDatetime
    }, if (myTask2.workOrder != null) {
      myTask2.workOrder?.scheduledStartDatetime
    } else {
      myTask2.inspection?.scheduledStartDatetime
    })
  })
}

fun ArrayList<ModelMyTasks>.sortByScheduledDateNewToOld() {
  if (size > 1) {
    // Swapped names make this descending order; unscheduled tasks (0L) are not grouped apart here
    // and simply sort by their number.
    sortWith { myTask2, myTask1 ->
      compareValues(if (myTask1.workOrder != null) {
      myTask1.workOrder?.scheduledStartDatetime
    }
      else {
      myTask1.inspection?.scheduledStartDatetime
    }, if (myTask2.workOrder != null) {
      myTask2.workOrder?.scheduledStartDatetime
    } else {
      myTask2.inspection?.scheduledStartDatetime
    })
    }
  }
}
// endregion

// region UNIT.
fun ArrayList<ModelMyTasks>.sortByUnitForAscending() {
  // Names are lowercased with Locale.US so that case does not change the order and the result does
  // not depend on the device language.
  fun ModelMyTasks.getBuildingName() = if (workOrder != null) {
    workOrder?.modelUnitInfo?.buildingName?.lowercase(Locale.US)
  } else {
    inspection?.modelUnit?.buildingName?.lowercase(Locale.US)
  }

  fun ModelMyTasks.getUnitNumber() = if (workOrder != null) {
    workOrder?.modelUnitInfo?.unitNumber?.lowercase(Locale.US)
  } else {
    inspection?.modelUnit?.unitNumber?.lowercase(Locale.US)
  }

  fun ModelMyTasks.getSpaceNumber() = if (workOrder != null) {
    workOrder?.modelUnitInfo?.spaceNumber?.lowercase(Locale.US)
  } else {
    inspection?.modelUnit?.spaceNumber?.lowercase(Locale.US)
  }

  fun ModelMyTasks.getCreatedDate() = if (workOrder != null) {
    workOrder?.createdOn
  } else {
    inspection?.createdOn
  }

  // Tasks whose isForUnit is true come first, then false, then null; a work order with a null flag
  // falls back to its inspection's flag. Building, unit and space then ascend, since each call
  // passes the first argument first despite the swapped names. The last step puts newer creation
  // dates first.
  val forUnitComparator = compareByDescending<ModelMyTasks> { it.workOrder?.isForUnit ?: it.inspection?.isForUnit }
    .thenComparator { myTask2, myTask1 ->
      compareValues(myTask2.getBuildingName(), myTask1.getBuildingName())
    }
    .thenComparator { myTask2, myTask1 ->
      compareValues(myTask2.getUnitNumber(), myTask1.getUnitNumber())
    }
    .thenComparator { myTask1, myTask2 ->
      compareValues(myTask1.getSpaceNumber(), myTask2.getSpaceNumber())
    }
    .thenComparator { myTask1, myTask2 ->
      compareValues(myTask2.getCreatedDate(), myTask1.getCreatedDate())
    }

  sortWith(forUnitComparator)
}

fun ArrayList<ModelMyTasks>.sortByUnitForDescending() {
  fun ModelMyTasks.getBuildingName() = if (workOrder != null) {
    workOrder?.modelUnitInfo?.buildingName?.lowercase(Locale.US)
  } else {
    inspection?.modelUnit?.buildingName?.lowercase(Locale.US)
  }

  fun ModelMyTasks.getUnitNumber() = if (workOrder != null) {
    workOrder?.modelUnitInfo?.unitNumber?.lowercase(Locale.US)
  } else {
    inspection?.modelUnit?.unitNumber?.lowercase(Locale.US)
  }

  fun ModelMyTasks.getSpaceNumber() = if (workOrder != null) {
    workOrder?.modelUnitInfo?.spaceNumber?.lowercase(Locale.US)
  } else {
    inspection?.modelUnit?.spaceNumber?.lowercase(Locale.US)
  }

  fun ModelMyTasks.getCreatedDate() = if (workOrder != null) {
    workOrder?.createdOn
  } else {
    inspection?.createdOn
  }

  // Same isForUnit grouping as the ascending sort, but every step passes the second task first, so
  // building, unit, space and creation date all run in descending order. For example, "b" comes
  // before "a".
  val forUnitComparator = compareByDescending<ModelMyTasks> { it.workOrder?.isForUnit ?: it.inspection?.isForUnit }
    .thenComparator { myTask1, myTask2 ->
      compareValues(myTask2.getBuildingName(), myTask1.getBuildingName())
    }
    .thenComparator { myTask1, myTask2 ->
      compareValues(myTask2.getUnitNumber(), myTask1.getUnitNumber())
    }
    .thenComparator { myTask1, myTask2 ->
      compareValues(myTask2.getSpaceNumber(), myTask1.getSpaceNumber())
    }
    .thenComparator { myTask1, myTask2 ->
      compareValues(myTask2.getCreatedDate(), myTask1.getCreatedDate())
    }

  sortWith(forUnitComparator)
}
// endregion

// region DUE DATE.
fun ArrayList<ModelMyTasks>.sortByDueDateOldToNew() {
  // Tasks without a due date go last.
  val dueNotSetComparator = Comparator<ModelMyTasks> { myTask2, myTask1 ->
    (if (myTask2.workOrder != null) {
      // A task with neither a work order nor an inspection yields false here, so it joins the
      // tasks with a due date and sorts by its null value.
      myTask2.workOrder?.dueDate == 0L
    } else {
      myTask2.inspection?.inspectionDueDate == 0L
    }).compareTo((if (myTask1.workOrder != null) {
      myTask1.workOrder?.dueDate == 0L
    } else {
      myTask1.inspection?.inspectionDueDate == 0L
    }))
  }
  // Tasks with a due date run from earliest to latest, and a null due date sorts ahead of any set
  // value.
  sortWith(dueNotSetComparator.thenComparator { myTask1, myTask2 ->
    compareValues(if (myTask1.workOrder != null) {
      myTask1.workOrder?.dueDate
    } else {
      myTask1.inspection?.inspectionDueDate
    }, if (myTask2.workOrder != null) {
      myTask2.workOrder?.dueDate
    } else {
      myTask2.inspection?.inspectionDueDate
    })
  })
}

fun ArrayList<ModelMyTasks>.sortByDueDateNewToOld() {
  if (size > 1) {
    // Sorts in descending order by due date; a zero due date is not grouped apart and falls
    // wherever its number puts it.
    sortWith { myTask2, myTask1 ->
      compareValues(if (myTask1.workOrder != null) {
      myTask1.workOrder?.dueDate
    }
      else {
      myTask1.inspection?.inspectionDueDate
    }, if (myTask2.workOrder != null) {
      myTask2.workOrder?.dueDate
    } else {
      myTask2.inspection?.inspectionDueDate
    })
    }
  }
}
// endregion
