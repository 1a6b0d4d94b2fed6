/*
 * Holds one bill-of-materials row for a component, with its file names, paths and aggregate files,
 * identification source, ratings, popularity, timestamps and end-of-life status.
 */
package com.telralix.insight.scan.application;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.telralix.clm.dto.model.ComponentEndOfLifeStatus;
import com.telralix.clm.dto.model.component.AggregateFile;
import com.telralix.clm.dto.model.component.AnalyzerFeatures;
import com.telralix.clm.dto.model.component.ComponentCategory;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;
import com.telralix.insight.scan.RowWithComponentIdentifierDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BillOfMaterialsRowDTO extends RowWithComponentIdentifierDTO {

	/**
	 * TreeSets keep the names sorted and free of duplicates, so the serialized order is stable;
	 * these collections start empty rather than null so callers can add to them directly.
	 */
	public Set<String> filenames = new TreeSet<>();
    public Set<String> pathnames = new TreeSet<>();
    public List<AggregateFile> aggregateFiles = new ArrayList<>();
    public String matchState;
    public boolean scanError;
    public boolean proprietary;
    public String hash;
    
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String sha256;
    
    public Double relativePopularity;
    public Long createTime;
    public Long lastModifiedTime;
    
    public Long lastModifiedEntryTime;
    public String website;
    public String identificationSource;
    public List<ComponentCategory> componentCategories = new ArrayList<>();
    public HygieneRating hygieneRating;
    
    public AnalyzerFeatures analyzerFeatures;
    public IntegrityRating integrityRating;

    /**
     * Left out of the JSON when null, like sha256 above.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String sonatypeIdentifier;

    public ComponentEndOfLifeStatus endOfLife;

    /**
     * Package-private no-argument constructor that leaves the component identifier and hash unset;
     * only code in this package can call it.
     */
    BillOfMaterialsRowDTO() {}

    public BillOfMaterialsRowDTO(ComponentIdentifier componentIdentifier, String hash) {
        super(componentIdentifier);
        this.hash = hash;
    }
}
