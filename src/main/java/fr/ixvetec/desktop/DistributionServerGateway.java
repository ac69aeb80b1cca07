package fr.ixvetec.desktop;

final class DistributionServerGateway {

    private DistributionServerGateway() {
    }

    static String getTarballName() {
        return null;
    }
}
