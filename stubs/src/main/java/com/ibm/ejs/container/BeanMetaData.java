/*
 * Stand-in for the application server's EJB container (the host server can't be had): what the
 * container knows of one deployed session bean (its deployment descriptor entry).
 */
package com.ibm.ejs.container;

/**
 * One deployed session bean: its JNDI name, interfaces and classes. The generated classes (home
 * bean, home wrapper, remote wrapper) are used where the bean has them; otherwise the container
 * serves the interfaces itself.
 */
class BeanMetaData {

    final String jndiName;
    final String homeInterfaceName;
    final String beanClassName;
    final boolean stateful;
    final String homeBeanClassName;
    final String homeWrapperClassName;
    final String remoteWrapperClassName;

    Class<?> homeInterface;
    Class<?> remoteInterface;
    Class<?> beanClass;

    BeanMetaData(String jndiName, String homeInterfaceName, String beanClassName, boolean stateful,
            String homeBeanClassName, String homeWrapperClassName, String remoteWrapperClassName) {
        this.jndiName = jndiName;
        this.homeInterfaceName = homeInterfaceName;
        this.beanClassName = beanClassName;
        this.stateful = stateful;
        this.homeBeanClassName = homeBeanClassName;
        this.homeWrapperClassName = homeWrapperClassName;
        this.remoteWrapperClassName = remoteWrapperClassName;
    }

    /**
     * Loads the interfaces; the remote interface is the type create() returns. The bean class is
     * loaded on first use.
     */
    void resolve(ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException {
        homeInterface = Class.forName(homeInterfaceName, false, loader);
        remoteInterface = homeInterface.getMethod("create").getReturnType();
    }

    synchronized Class<?> getBeanClass() throws ClassNotFoundException {
        if (beanClass == null) {
            ClassLoader loader = homeInterface.getClassLoader();
            beanClass = Class.forName(beanClassName, true, loader);
        }
        return beanClass;
    }

    public String toString() {
        return jndiName + " (" + beanClassName + (stateful ? ", stateful" : ", stateless") + ")";
    }
}
