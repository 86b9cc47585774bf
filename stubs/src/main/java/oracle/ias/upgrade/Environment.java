/*
 * Stand-in for the Upgrade Assistant's environment: the destination
 * WebLogic domain, found at the system property ua.domainHome and read
 * from its config/config.xml.
 */
package oracle.ias.upgrade;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Environment
{
  private static final Environment sEnvironment = new Environment();

  public static Environment getEnvironment()
  {
    return sEnvironment;
  }

  public WlsDomainRuntime getWlsDomainRuntime()
  {
    return new WlsDomainRuntime(System.getProperty("ua.domainHome"));
  }

  /** The destination WebLogic domain. */
  public static class WlsDomainRuntime
  {
    private final String mDomainHome;

    WlsDomainRuntime(String domainHome)
    {
      mDomainHome = domainHome;
    }

    public String getDomainRootDir()
    {
      return mDomainHome;
    }

    /** The name of the deployment of app (app or app#version), or null. */
    public String getAppDeploymentName(String app)
    {
      Element deployment = _getAppDeployment(app);
      return deployment == null ? null : _child(deployment, "name");
    }

    /** The target of the deployment of app, or null. */
    public String getAppTarget(String app)
    {
      Element deployment = _getAppDeployment(app);
      return deployment == null ? null : _child(deployment, "target");
    }

    /** The server named target, or the first server in the cluster target. */
    public WLSManagedServer getWLSManagedServer(String target)
    {
      for (Element server : _elements("server"))
      {
        String name = _child(server, "name");
        if (target.equals(name) || target.equals(_child(server, "cluster")))
          return new WLSManagedServer(name);
      }
      return null;
    }

    private Element _getAppDeployment(String app)
    {
      for (Element deployment : _elements("app-deployment"))
      {
        String name = _child(deployment, "name");
        if (app.equals(name) || name.startsWith(app + "#"))
          return deployment;
      }
      return null;
    }

    private Element[] _elements(String tag)
    {
      try
      {
        File config = new File(mDomainHome, "config/config.xml");
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(config).getElementsByTagName(tag);
        Element[] elements = new Element[nodes.getLength()];
        for (int i = 0; i < elements.length; i++)
          elements[i] = (Element) nodes.item(i);
        return elements;
      }
      catch (Exception e)
      {
        throw new IllegalStateException("Cannot read the domain configuration of " + mDomainHome, e);
      }
    }

    private static String _child(Element parent, String tag)
    {
      NodeList nodes = parent.getElementsByTagName(tag);
      return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
  }

  /** A managed server of the destination domain. */
  public static class WLSManagedServer
  {
    private final String mName;

    WLSManagedServer(String name)
    {
      mName = name;
    }

    public String getServerName()
    {
      return mName;
    }
  }
}
