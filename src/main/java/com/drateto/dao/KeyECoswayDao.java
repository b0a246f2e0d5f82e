/*
 * Reserves a block of consecutive numbers from a counter row in the KEYS table, picked by table
 * name and column name, and returns the first number of the block.
 */
package com.drateto.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class KeyECoswayDao {

    private static final String PROGRAM_NAME = "KeyDao";

    public int getKeyNoByTableName(Connection conn, int totalKey, String tableName, String tableColumn) throws Exception {
        PreparedStatement psUpdate = null, psSelect = null;
        ResultSet rs = null;
        // Stays 1 if the select finds no row.
        int maxCounter = 1;
        int rowUpdated = 0;
        try {
            // The counter is raised before it is read, so the block is worked out from the value
            // after this update.
            psUpdate = conn.prepareStatement("UPDATE KEYS SET KEYMAXID = (KEYMAXID + ?) WHERE KEYTABLE = ? AND KEYCOLUMN = ? ");
            psUpdate.setInt(1, totalKey);
            psUpdate.setString(2, tableName);
            psUpdate.setString(3, tableColumn);
            rowUpdated = psUpdate.executeUpdate();
            if (rowUpdated == 0) {
                throw new Exception ("Error updating KEYS table!");
            }

            psSelect = conn.prepareStatement("SELECT KEYMAXID FROM KEYS WHERE KEYTABLE = ? AND KEYCOLUMN = ? ");
            psSelect.setString(1, tableName);
            psSelect.setString(2, tableColumn);
            rs = psSelect.executeQuery();
            if (rs.next()) {
                maxCounter = rs.getInt("KEYMAXID");
                // Subtracting the block size gives the value before the increase: with KEYMAXID at
                // 100 and totalKey 3, the row becomes 103 and 100 is returned, and the bulk sender
                // numbers its messages 100, 101 and 102.
                maxCounter -= totalKey;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(PROGRAM_NAME + " - getKeyNoByTableName() - Error : " + e.getMessage());
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (psUpdate != null) {
                psUpdate.close();
            }

            if (psSelect != null) {
                psSelect.close();
            }
        }

        return maxCounter;
    }
}
