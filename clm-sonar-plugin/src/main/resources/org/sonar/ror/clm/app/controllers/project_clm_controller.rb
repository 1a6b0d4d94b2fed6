# The project's configuration facet (/project_clm/): the application whose evaluation the widget shows.
class ProjectClmController < ApplicationController

  SECTION = Navigation::SECTION_RESOURCE_CONFIGURATION

  before_filter :load_project

  def index
    @app_id = Property.value('clm.app.id', @project.id)
  end

  def save
    app_id = params[:app_id].to_s.strip
    client = java_facade.getComponentByClassname('clm', 'com.telralix.clm.sonarqube.clients.ClmConfigurationClient')
    begin
      client.validateApplicationId(app_id)
      Property.set('clm.app.id', app_id, @project.id)
      flash[:notice] = message('clm.application.saved')
    rescue Exception => e
      flash[:error] = e.message
    end
    redirect_to :action => 'index', :id => @project.id
  end

  private

  def load_project
    @project = Project.by_key(params[:id])
    access_denied unless is_admin?(@project)
  end
end
