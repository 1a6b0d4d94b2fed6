# The global configuration page (/clm_configuration/index): lists the server's applications.
class ClmConfigurationController < ApplicationController

  SECTION = Navigation::SECTION_CONFIGURATION

  before_filter :admin_required

  def index
    client = java_facade.getComponentByClassname('clm', 'com.telralix.clm.sonarqube.clients.ClmConfigurationClient')
    begin
      @applications = client.getApplicationSummaries().to_a
    rescue Exception => e
      @applications = []
      @error = e.message
    end
  end
end
