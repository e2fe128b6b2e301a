/*
 * Read-only holder with both fields null when the reply lacks them. ResultsBean keeps only each
 * result's formatted address, under the reply's own snake_case key, which is why its field and
 * getter carry the underscore.
 */
package com.vivo.tws.findheadset.bean;

import java.util.List;

/**
 * Gson-mapped reply of a reverse geocoding request: a status ("OK" on success) and the matching
 * addresses, best first.
 */
public class AddressBean {
    private String status;
    private List<ResultsBean> results;

    public String getStatus() {
        return status;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }

        @Override
        public String toString() {
            return "ResultsBean{formatted_address='" + formatted_address + "'}";
        }
    }
}
