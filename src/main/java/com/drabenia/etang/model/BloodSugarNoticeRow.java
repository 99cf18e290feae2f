/*
 * Bean for one row of a blood-sugar plan, with seven ProgrammeCell slots and a dayOfWeek label.
 * getRowCells flattens whichever slots are set into a new list in fixed field order, so callers
 * can walk a row without naming each field.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.BaseBean;

import java.util.ArrayList;
import java.util.List;


public class BloodSugarNoticeRow extends BaseBean {
    private ProgrammeCell bbCell;
    private ProgrammeCell baCell;
    private ProgrammeCell lbCell;
    private ProgrammeCell laCell;
    private ProgrammeCell dbCell;
    private ProgrammeCell daCell;
    private ProgrammeCell sbCell;
    /**
     * Plain label for the row; getRowCells ignores it.
     */
    private String dayOfWeek;

    public ProgrammeCell getBbCell() {
        return bbCell;
    }

    public void setBbCell(ProgrammeCell bbCell) {
        this.bbCell = bbCell;
    }

    public ProgrammeCell getBaCell() {
        return baCell;
    }

    public void setBaCell(ProgrammeCell baCell) {
        this.baCell = baCell;
    }

    public ProgrammeCell getLbCell() {
        return lbCell;
    }

    public void setLbCell(ProgrammeCell lbCell) {
        this.lbCell = lbCell;
    }

    public ProgrammeCell getLaCell() {
        return laCell;
    }

    public void setLaCell(ProgrammeCell laCell) {
        this.laCell = laCell;
    }

    public ProgrammeCell getDbCell() {
        return dbCell;
    }

    public void setDbCell(ProgrammeCell dbCell) {
        this.dbCell = dbCell;
    }

    public ProgrammeCell getDaCell() {
        return daCell;
    }

    public void setDaCell(ProgrammeCell daCell) {
        this.daCell = daCell;
    }

    public ProgrammeCell getSbCell() {
        return sbCell;
    }

    public void setSbCell(ProgrammeCell sbCell) {
        this.sbCell = sbCell;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Builds a fresh list on every call, so adding to or removing from the result leaves the
     * fields alone, though the cells inside are the same objects. Order is bb, ba, lb, la, db, da,
     * sb, and null slots are skipped, so a list index does not map to a fixed slot: with only
     * lbCell and dbCell set the result is [lbCell, dbCell] and index 0 is lbCell, not bbCell.
     */
    public List<ProgrammeCell> getRowCells(){
        List<ProgrammeCell> rowCells = new ArrayList<>();
        if (bbCell != null) {
            rowCells.add(bbCell);
        }
        if (baCell != null) {
            rowCells.add(baCell);
        }
        if (lbCell != null) {
            rowCells.add(lbCell);
        }
        if (laCell != null) {
            rowCells.add(laCell);
        }
        if (dbCell != null) {
            rowCells.add(dbCell);
        }
        if (daCell != null) {
            rowCells.add(daCell);
        }
        if (sbCell != null) {
            rowCells.add(sbCell);
        }
        // An empty list, never null, when every slot is unset.
        return rowCells;
    }

}
