public class Copyright {

    public static final String copyright = "(c) Copyright Example Software Ltd. 2013, 2014 All Rights Reserved"; //$NON-NLS-1$

}
