/*
 * Jackson-bound holder for three values read from JSON under the snake_case keys icm_version,
 * icm_spec and image_layer_index. Unknown keys are ignored, so extra properties do not fail
 * deserialisation, and absent keys leave both ints at 0 and the spec null.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Metadata {

    @JsonProperty("icm_version")
    private int icmVersion;
    @JsonProperty("icm_spec")
    private String icmSpec;
    @JsonProperty("image_layer_index")
    private int imageLayerIndex;

    public int getIcmVersion() {
        return icmVersion;
    }

    public void setIcmVersion(int icmVersion) {
        this.icmVersion = icmVersion;
    }

    public String getIcmSpec() {
        return icmSpec;
    }

    public void setIcmSpec(String icmSpec) {
        this.icmSpec = icmSpec;
    }

    public int getImageLayerIndex() {
        return imageLayerIndex;
    }

    public void setImageLayerIndex(int imageLayerIndex) {
        this.imageLayerIndex = imageLayerIndex;
    }
}
