package app.ui.format;

import app.grade.GradeTable;

public class SportFormatter implements e.d.a.a.e.a {
    @Override
    public int b() {
        return 0;
    }

    @Override
    public String a(float value, e.d.a.a.c.a axis) {
        // The axis value is truncated to an int index into the "Sport" column of the grade table.
        return GradeTable.INSTANCE.getGrade((int)value, "Sport");
    }
}
