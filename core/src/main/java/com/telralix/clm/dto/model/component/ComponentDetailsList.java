/*
 * Wraps a single list of ComponentDetails, which starts null and changes only through setList.
 */
package com.telralix.clm.dto.model.component;

import java.util.List;

public class ComponentDetailsList {

    private List<ComponentDetails> list;

    public List<ComponentDetails> getList() {
        return list;
    }

    public void setList(List<ComponentDetails> list) {
        this.list = list;
    }
}
